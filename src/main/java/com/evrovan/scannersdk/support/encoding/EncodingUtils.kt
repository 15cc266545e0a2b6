package com.evrovan.scannersdk.support.encoding

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

object EncodingUtils {
    /**
     * Candidates in the order they are tried; the names are those of SdkReceiveConfig.charsetJavaName.
     */
    private val candidates = arrayOf("UTF-8", "GBK", "BIG5", "SJIS", "EUC_KR")

    /**
     * The name of the first candidate charset that decodes the bytes without an error, GBK when
     * none does.
     */
    fun guessEncoding(data: ByteArray): String {
        for (name in candidates) {
            val decoder = Charset.forName(name).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
            try {
                decoder.decode(ByteBuffer.wrap(data))
                return name
            } catch (e: CharacterCodingException) {
            }
        }
        return "GBK"
    }
}
