/*
 * Writes log messages and throwables to Android's Log and, for errors, also passes them to
 * SdkContext.logger when one is set. The i, d and e shortcuts choose a level and call printLog.
 * Throwables, and messages logged at the error level, go on through logError; other messages stay
 * in logcat only.
 */
package cn.nortaro.fms.support.utils

import android.util.Log

import cn.nortaro.applibrary.common.utils.SdkUtils

import com.evrovan.scannersdk.core.basic.SdkContext

object SdkLogUtils {

  // i, d and e log under TAG whatever tag they are given
  val TAG = "GSSDK"
  val TAG_BLUETOOTH = "GSSDK_BLUETOOTH"

  const val LOG_LEVEL_INFO = 1
  const val LOG_LEVEL_ERROR = 2
  const val LOG_LEVEL_DEBUG = 3

  fun i(message: String, tag: String = TAG) {
    this.printLog(message, TAG, LOG_LEVEL_INFO)
  }

  fun i(e: Throwable, tag: String = TAG) {
    this.printLog(e, TAG, LOG_LEVEL_INFO)
  }

  fun d(message: String, tag: String = TAG) {
    this.printLog(message, TAG, LOG_LEVEL_DEBUG)
  }

  fun d(e: Throwable, tag: String = TAG) {
    this.printLog(e, TAG, LOG_LEVEL_DEBUG)
  }

  fun e(message: String, tag: String = TAG) {
    this.printLog(message, TAG, LOG_LEVEL_ERROR)
  }

  fun e(e: Throwable, tag: String = TAG) {
    this.printLog(e, TAG, LOG_LEVEL_ERROR)
  }

  /**
   * tag and logLevel are not used here: the error message and stack trace both go to Log.e, and
   * the throwable always reaches logError.
   */
  fun printLog(e: Throwable, tag: String = TAG, logLevel: Int = LOG_LEVEL_ERROR) {
    Log.e(TAG, SdkUtils.getErrorMessage(e))
    Log.e(TAG, SdkUtils.stackTraceToString(e))
    this.logError(TAG, e)
  }

  fun printLog(message: String, tag: String = TAG, logLevel: Int = LOG_LEVEL_ERROR) {
    // Any level other than 1, 2 or 3 logs as verbose.
    when (logLevel) {
      LOG_LEVEL_INFO -> Log.i(tag, message)
      LOG_LEVEL_ERROR -> {
        Log.e(tag, message)
        this.logError(TAG, message)
      }
      LOG_LEVEL_DEBUG -> Log.d(tag, message)
      else -> Log.v(tag, message)
    }
  }

  fun logError(title: String, exception: Throwable) {
    // When SdkContext.logger is null, nothing is passed on.
    SdkContext.logger?.logError(title, exception)
  }

  fun logError(title: String, errorMessage: String) {
    SdkContext.logger?.logError(title, errorMessage)
  }

  fun logInfo(title: String, message: String) {
    SdkContext.logger?.logInfo(title, message)
  }

}
