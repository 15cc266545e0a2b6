/*
 * Keeps the UsbHostService obtained by casting the bound binder to UsbHostServiceBinder. isRunning
 * reports false while unconnected or when the service's own check throws. On disconnect,
 * stopService is called on the held service before the reference is cleared.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class UsbHostServiceConnection : ServiceConnection {
    private var service: UsbHostService? = null
    fun getService(): UsbHostService? {
        return service
    }

    /**
     * Any exception from the service is swallowed, so callers always get a boolean.
     */
    fun isRunning(): Boolean {
        var isRunning = false
        try {
            if (service != null) {
                isRunning = service!!.isRunning()
            }
        } catch (e: Exception) {
        }
        return isRunning
    }

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        service = (iBinder as UsbHostService.UsbHostServiceBinder).getService()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        service!!.stopService()
        service = null
    }
}
