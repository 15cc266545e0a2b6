/*
 * Small app-wide helpers for debug detection, error text and network state.
 */
package com.zenvitor.firmware.support.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager

import cn.nortaro.applibrary.common.utils.SdkUtils

object Utils {
    /**
     * Infix and binds tighter than !=, so this tests the debuggable bit of the manifest flags.
     */
    fun isAppInDebugMode(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun getErrorMessage(ex: Throwable): String = SdkUtils.getErrorMessage(ex)

    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the left side is null, which compares as false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
