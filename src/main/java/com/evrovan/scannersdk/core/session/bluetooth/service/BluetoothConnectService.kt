/*
 * Bound Android service that starts a background connection thread to a Bluetooth device. A client
 * binds, gets this instance through the binder, and must call setCommController before
 * connectDevice, because connectDevice passes mCommController with a non-null assertion to the
 * thread it builds. connectDevice stops any live earlier thread and waits briefly for it to end.
 * It then picks the device from its argument or from the stored selection, and chooses an SPP or
 * LE thread from the stored scanner type and the device type.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts
import com.evrovan.scannersdk.core.session.bluetooth.connect.ble.BluetoothLeConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothCtrl

class BluetoothConnectService : BasicService() {

    /**
     * Returns the outer service itself, so a client in the same process can call its methods
     * directly; BluetoothServiceConnection casts to this class to get it.
     */
    inner class BluetoothConnectServiceBinder : Binder() {
        val service: BluetoothConnectService
            get() = this@BluetoothConnectService
    }

    private val myBinder = BluetoothConnectServiceBinder()

    /**
     * Must run before connectDevice, otherwise building the connect thread throws a
     * NullPointerException on mCommController.
     */
    fun setCommController(commController: BaseCommController){
        super.mCommController = commController
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // The controller is disposed first, then the inherited stopService and stopSelf run, all
        // before the framework's own teardown.
        mCommController?.dispose()
        this.stopService()
        stopSelf()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        return myBinder
    }

    fun connectDevice(btDevice: BluetoothDevice? = null): Boolean {
        Log.d("BLE_DEBUG", "Connect to device")
        // Only a thread that is still alive is disconnected and waited for; with no earlier thread
        // the new one starts at once.
        if (mConnectThread != null && mConnectThread!!.isAlive) {
            disconnect()
            val now = System.currentTimeMillis()
            // Wait up to one second for the previous connection thread to finish
            var stopped = false
            // Polls every 100 ms and checks the elapsed time after each sleep, so it can sleep
            // about 11 times (up to roughly 1.1 s). A timeout is only logged, and a new thread is
            // started anyway.
            do {
                if (!mConnectThread!!.isAlive) {
                    stopped = true
                    break
                }
                Thread.sleep(100)
            } while (System.currentTimeMillis() - now <= 1000)
            if (!stopped) {
                Log.d("BLE_DEBUG", "Disconnect Timeout")
            }
        }
        // An explicit device wins; null falls back to the address stored in preferences, resolved
        // by BluetoothCtrl.
        var selectedBluetoothDevice = btDevice
        if (selectedBluetoothDevice == null){
            selectedBluetoothDevice = BluetoothCtrl.selectedBluetoothDevice
        }
        var isLE = false
        // The device type is only read on API 18 and later; older systems keep isLE false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isLE = selectedBluetoothDevice?.type == BluetoothDevice.DEVICE_TYPE_LE
        }
        if (selectedBluetoothDevice != null) {
            // SPP is used only when the stored type is SPP and the device is not LE-only. For
            // example, SPP with a DUAL device gives an SPP thread, while SPP with an LE device, or
            // any other stored type, gives an LE thread.
            mConnectThread = if (BluetoothReferences.selectedBluetoothDeviceType == BluetoothConsts.SCANNER_TYPE_SPP
                && isLE == false) BluetoothSppConnectThread(
                this,
                selectedBluetoothDevice,
                mCommController!!
            ) else BluetoothLeConnectThread(
                this,
                selectedBluetoothDevice,
                mCommController!!
            )
            // A daemon thread does not keep the VM from shutting down.
            mConnectThread?.isDaemon = true
            mConnectThread?.start()
            return true
        }
        // False only when no device could be resolved; true means a thread was started, not that
        // the connection succeeded.
        return false
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }
}
