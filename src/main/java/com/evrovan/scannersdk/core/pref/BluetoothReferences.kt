package com.evrovan.scannersdk.core.pref

import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts

internal class BluetoothReferences : BasePreferences() {
    companion object {
        private const val SELECTED_DEVICE_ADDRESS = "SelectedBluetoothDeviceAddress"
        private const val SELECTED_DEVICE_TYPE = "SelectedBluetoothDeviceType"

        var selectedBluetoothDeviceAddress: String
            get() = getString(SELECTED_DEVICE_ADDRESS)
            set(value) = putString(SELECTED_DEVICE_ADDRESS, value)

        /**
         * Defaults to SPP when nothing is stored; only SPP and BLE are accepted on write.
         */
        var selectedBluetoothDeviceType: Long
            get() = getLong(SELECTED_DEVICE_TYPE, BluetoothConsts.SCANNER_TYPE_SPP)
            set(value) {
                // Rejects any other value before storing, so the stored type is always SPP or BLE.
                if (value != BluetoothConsts.SCANNER_TYPE_BLE && value != BluetoothConsts.SCANNER_TYPE_SPP)
                    throw Exception("Invalid Device Type")

                putLong(SELECTED_DEVICE_TYPE, value)
            }
    }
}
