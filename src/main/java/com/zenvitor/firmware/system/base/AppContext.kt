package com.zenvitor.firmware.system.base

import android.app.Application

import com.zenvitor.firmware.support.utils.AppLogUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession

import java.io.File

/**
 * The application: holds the app-wide scanner session and the folders for logs and downloads.
 */
class AppContext : Application() {

    /**
     * Set by MainActivity when it creates the session; every screen connects and sends through it.
     */
    lateinit var scannerConnectSession: BluetoothConnectSession

    override fun onCreate() {
        super.onCreate()
        instance = this
        LOG_FOLDER = File(filesDir, "logs").apply { mkdirs() }.absolutePath + File.separator
        TEMP_FOLDER = File(cacheDir, "temp").apply { mkdirs() }.absolutePath + File.separator
    }

    /**
     * Initialises the scanner SDK with the app's logger.
     */
    fun init() {
        SdkContext.initSdk(this, AppLogUtils)
    }

    companion object {
        lateinit var instance: AppContext
            private set

        /**
         * Both end with a separator, so a file name can be appended directly.
         */
        var LOG_FOLDER = ""
            private set
        var TEMP_FOLDER = ""
            private set
    }
}
