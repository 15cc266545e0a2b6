package com.evrovan.scannersdk.support.utils

import android.os.Build
import android.view.WindowManager

object SDKUIUtils {
    /**
     * The window type of the SDK's dialogs: they show over other apps, which needs the overlay
     * grant.
     */
    @Suppress("DEPRECATION")
    val dialogType: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
}
