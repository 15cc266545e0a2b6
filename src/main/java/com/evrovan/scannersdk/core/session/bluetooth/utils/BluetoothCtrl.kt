/*
 * Turns the stored selected-device address into a BluetoothDevice on every read, giving null when
 * there is no default adapter or the address is blank.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.core.pref.BluetoothReferences

object BluetoothCtrl {

    val selectedBluetoothDevice: BluetoothDevice? get() {
        val address = BluetoothReferences.selectedBluetoothDeviceAddress
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        return if (btAdapter != null && address.isNotBlank()){
            btAdapter.getRemoteDevice(address)
        }else null
    }
}
