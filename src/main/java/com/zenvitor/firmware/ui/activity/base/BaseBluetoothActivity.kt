/*
 * Open base activity that gives subclasses a nullable Bluetooth adapter, a nullable paired-device
 * set and a shared SPP UUID.
 */
package com.zenvitor.firmware.ui.activity.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.support.v7.app.AppCompatActivity
import java.util.UUID

open class BaseBluetoothActivity : AppCompatActivity() {


    /**
     * Nothing here assigns it, so it stays null until a subclass sets it.
     */
    protected var mBluetoothAdapter: BluetoothAdapter? = null

    protected var pairedDevices: Set<BluetoothDevice>? = null

    companion object {
        // Standard Serial Port Profile (SPP) UUID
        val UUID_ANDROID_DEVICE: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
