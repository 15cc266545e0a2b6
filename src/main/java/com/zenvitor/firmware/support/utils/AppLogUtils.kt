package com.zenvitor.firmware.support.utils

import android.util.Log

import cn.nortaro.applibrary.common.utils.SdkUtils
import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.system.base.AppContext
import com.evrovan.scannersdk.core.basic.interfaces.ILogger

import java.io.File
import java.io.FileWriter

/**
 * The app's log: logcat plus one file a day in AppContext.LOG_FOLDER. It is also the logger the
 * scanner SDK writes to.
 */
object AppLogUtils : ILogger {
    private const val TAG = "ZenvitorFirmware"

    /**
     * Log files older than this many days are removed by removeOldLogEntries.
     */
    private const val KEEP_LOG_DAYS = 7

    fun sysLog(message: String) {
        Log.d(TAG, message)
    }

    fun logInfo(message: String) {
        logInfo(TAG, message)
    }

    override fun logInfo(title: String?, message: String?) {
        Log.i(TAG, "$title: $message")
        writeLog("INFO", "$title: $message")
    }

    override fun logError(title: String?, errorMessage: String?) {
        Log.e(TAG, "$title: $errorMessage")
        writeLog("ERROR", "$title: $errorMessage")
    }

    override fun logError(title: String?, exception: Throwable?) {
        val text = if (exception == null) "" else SdkUtils.stackTraceToString(exception)
        Log.e(TAG, "$title: $text")
        writeLog("ERROR", "$title: $text")
    }

    override fun logDataTransaction(message: String?) {
        writeLog("DATA", message.toString())
    }

    /**
     * Deletes the files in the log folder that were last written more than KEEP_LOG_DAYS ago.
     */
    fun removeOldLogEntries(): CallResult {
        val result = CallResult()
        try {
            val oldest = System.currentTimeMillis() - KEEP_LOG_DAYS * 24L * 3600 * 1000
            File(AppContext.LOG_FOLDER).listFiles()?.filter { it.isFile && it.lastModified() < oldest }
                ?.forEach { it.delete() }
        } catch (ex: Exception) {
            result.exception = ex
            result.errorMessage = Utils.getErrorMessage(ex)
        }
        return result
    }

    @Synchronized
    private fun writeLog(level: String, text: String) {
        if (AppContext.LOG_FOLDER.isBlank()) return
        try {
            FileWriter(AppContext.LOG_FOLDER + "log_${DateTimeUtils.getCurrentDate()}.txt", true).use {
                it.write("[${DateTimeUtils.getCurrentDateTime()}][$level]$text\r\n")
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Write log failed", ex)
        }
    }
}
