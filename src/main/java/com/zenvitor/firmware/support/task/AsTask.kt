package com.zenvitor.firmware.support.task

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.zenvitor.firmware.support.utils.Utils

/**
 * Runs work off the main thread and hands its result to done on the main thread. An exception
 * from work becomes a failed CallResult.
 */
class AsTask(
    private val context: Context,
    private val work: (Context) -> CallResult,
    private val done: (Context, CallResult) -> Unit,
    private val tag: Any?
) {
    fun go() {
        Thread {
            val result = try {
                work(context)
            } catch (ex: Exception) {
                CallResult().apply {
                    exception = ex
                    errorMessage = Utils.getErrorMessage(ex)
                }
            }
            Handler(Looper.getMainLooper()).post { done(context, result) }
        }.start()
    }
}
