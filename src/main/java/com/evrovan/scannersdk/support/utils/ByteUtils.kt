package com.evrovan.scannersdk.support.utils

object ByteUtils {
    /**
     * True for a 7-bit byte (0 to 127); bytes of multi-byte encodings all have the high bit set.
     */
    fun isRegularAscii(b: Byte): Boolean = b >= 0

    fun toPrimitives(bytes: Array<Byte>): ByteArray = bytes.toByteArray()
}
