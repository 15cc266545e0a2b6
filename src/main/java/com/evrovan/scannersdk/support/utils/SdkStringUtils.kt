package com.evrovan.scannersdk.support.utils

object SdkStringUtils {
    /**
     * The text's UTF-8 bytes as upper-case hex pairs separated by spaces, e.g. "AB" gives "41 42".
     */
    fun str2Hex(text: String): String =
        text.toByteArray(Charsets.UTF_8).joinToString(" ") { String.format("%02X", it) }
}
