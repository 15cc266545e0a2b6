/*
 * Shared receive settings: flags for display and broadcasting, plus the selected charset code,
 * which starts as CHARSET_AUTO.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkReceiveConfig {
    var isPresentHex = false
    var isAddChar = false
    var sendBroadcast = true
    const val CHARSET_AUTO = 0
    const val CHARSET_ASCII = 1
    const val CHARSET_UTF8 = 2
    const val CHARSET_Unicode = 3
    const val CHARSET_GB2312 = 4
    const val CHARSET_GBK = 5
    const val CHARSET_BIG5 = 6
    const val CHARSET_SJIS = 7
    const val CHARSET_EUC_JP = 8
    const val CHARSET_EUC_KR = 9
    var CurrentCharsetCode = CHARSET_AUTO
    /**
     * Indexed by the CHARSET_ codes, so CHARSET_GBK (5) gives "GBK"; index 0 holds "Auto" rather
     * than a Java charset name.
     */
    val charsetJavaName = arrayOf("Auto", "US-ASCII", "UTF-8", "Unicode", "GB2312", "GBK", "BIG5", "SJIS", "EUC_JP", "EUC_KR")
    var logDataTransaction = false
}
