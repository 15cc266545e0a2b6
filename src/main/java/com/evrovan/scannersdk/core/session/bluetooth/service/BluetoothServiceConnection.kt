/*
 * ServiceConnection that keeps the BluetoothConnectService instance taken from its binder while
 * bound, and clears it when the service disconnects. isRunning reports false when nothing is bound
 * or when reading the flag throws.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class BluetoothServiceConnection: ServiceConnection {
    var service: BluetoothConnectService? = null
        private set

    val isRunning: Boolean
        get() {
            try {
                return this.service?.isRunning ?: false
            } catch (ex: Exception) {}
            return false
        }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // This cast works only for the binder returned by BluetoothConnectService in the same
        // process.
        this.service = (service as BluetoothConnectService.BluetoothConnectServiceBinder).service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        this.service!!.stopService()
        this.service = null
    }

}
