/*
 * Wraps AppLogUtils.removeOldLogEntries as a function of Context, ignoring the context and
 * returning the utility's CallResult unchanged.
 */
package com.zenvitor.firmware.ui.activity.main

import android.content.Context

import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.support.utils.AppLogUtils

internal object RemoveOldLogs : (Context) -> CallResult {
    override fun invoke(context: Context): CallResult {
        return AppLogUtils.removeOldLogEntries()
    }
}
