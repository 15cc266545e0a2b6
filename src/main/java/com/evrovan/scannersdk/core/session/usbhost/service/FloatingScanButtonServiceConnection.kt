/*
 * Keeps the FloatingScanButtonService handed over when binding succeeds and clears it on
 * disconnect, so getService returns null until connected and after disconnection.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class FloatingScanButtonServiceConnection : ServiceConnection {
    private var service: FloatingScanButtonService? = null

    fun getService() = service
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        // The binder must be a FloatingScanButtonServiceBinder, otherwise this cast throws
        // ClassCastException.
        service = (iBinder as FloatingScanButtonService.FloatingScanButtonServiceBinder).getService()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        service = null
    }
}
