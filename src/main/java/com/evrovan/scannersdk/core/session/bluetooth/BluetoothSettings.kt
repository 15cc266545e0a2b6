/*
 * Records which scanner the SDK should use and opens the system Bluetooth settings screen. Every
 * setSelectedScanner overload ends in the address-and-type form, which writes both values into
 * BluetoothReferences; calls that omit a type store SCANNER_TYPE_SPP.
 */
package com.evrovan.scannersdk.core.session.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts

/**
 * Bluetooth settings
 *
 */
object BluetoothSettings {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the settings activity from a Context that is not an
     * Activity, such as an application context.
     */
    fun ACTION_BLUETOOTH_SETTINGS(context: Context) {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun setSelectedScanner(bluetoothDevice: BluetoothDevice) {
        setSelectedScanner(bluetoothDevice.address)
    }

    fun setSelectedScanner(bluetoothDevice: BluetoothDevice, deviceType: Long) {
        setSelectedScanner(bluetoothDevice.address, deviceType)
    }

    /**
     * With no type given, the stored type is SCANNER_TYPE_SPP (2L).
     */
    fun setSelectedScanner(bluetoothDeviceAddress: String) {
        setSelectedScanner(bluetoothDeviceAddress, BluetoothConsts.SCANNER_TYPE_SPP)
    }

    /**
     * The address and the type are written as two separate properties, so each call replaces both.
     */
    fun setSelectedScanner(bluetoothDeviceAddress: String, deviceType: Long) {
        BluetoothReferences.selectedBluetoothDeviceAddress = bluetoothDeviceAddress
        BluetoothReferences.selectedBluetoothDeviceType = deviceType
    }

    /**
     * Get selected scanner address
     */
    fun getSelectedScannerAddress(): String {
        // Returns whatever address was last stored through BluetoothReferences.
        return BluetoothReferences.selectedBluetoothDeviceAddress
    }
}
