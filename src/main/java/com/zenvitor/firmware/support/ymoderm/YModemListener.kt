package com.zenvitor.firmware.support.ymoderm

/**
 * Callbacks of a YModem transfer; they may come from the caller's thread or from the timeout
 * timer.
 */
interface YModemListener {
    /**
     * A frame to send to the receiver as it is.
     */
    fun onDataReady(data: ByteArray)

    /**
     * currentSent counts the file bytes the receiver has acknowledged, of total.
     */
    fun onProgress(currentSent: Int, total: Int)

    fun onSuccess()

    fun onFailed(reason: String)
}
