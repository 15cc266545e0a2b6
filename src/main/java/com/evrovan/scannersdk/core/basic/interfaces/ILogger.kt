package com.evrovan.scannersdk.core.basic.interfaces

/**
 * Hybrid Android Java Log(Short Log And Stack Trace)
 */
interface ILogger {
    /**
     * Both title and message are nullable, so implementations must accept null for either one.
     */
    fun logInfo(title: String?, message: String?)
    fun logError(title: String?, errorMessage: String?)
    fun logError(title: String?, exception: Throwable?)
    /**
     * Separate channel for logging the data exchanged with the scanner, kept apart from info and
     * error logs.
     */
    fun logDataTransaction(message: String?)
}
