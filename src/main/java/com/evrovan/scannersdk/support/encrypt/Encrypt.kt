package com.evrovan.scannersdk.support.encrypt

import java.security.MessageDigest

object Encrypt {
    /**
     * The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    fun MD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
