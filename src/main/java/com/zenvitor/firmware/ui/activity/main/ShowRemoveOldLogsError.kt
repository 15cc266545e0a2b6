/*
 * Reports the outcome of removing old logs: a failed CallResult shows its error message as a
 * toast, and success shows nothing.
 */
package com.zenvitor.firmware.ui.activity.main

import android.content.Context

import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.support.utils.MessageBox

internal object  ShowRemoveOldLogsError : (Context, CallResult) -> Unit {
    override fun invoke(context: Context, callResult: CallResult) {
        if (!callResult.isSuccess) {
            MessageBox.showToastMessage(context, callResult.errorMessage)
        }
    }
}
