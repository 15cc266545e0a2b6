package com.evrovan.scannersdk.core.pref

internal class BluetoothReferences : BasePreferences() {
    companion object {
        private const val SELECTED_DEVICE_ADDRESS = "SelectedBluetoothDeviceAddress"
        private const val SELECTED_DEVICE_TYPE = "SelectedBluetoothDeviceType"

        var selectedBluetoothDeviceAddress: String
            get() = getString(SELECTED_DEVICE_ADDRESS)
            set(value) = putString(SELECTED_DEVICE_ADDRESS, value)

        /**
         * Defaults to 2 when nothing is stored; only 2 and 3 are accepted on write.
         */
        var selectedBluetoothDeviceType: Long
            get() = getLong(SELECTED_DEVICE_TYPE, 2L)
            set(value) {
                // Rejects any other value before storing, so the stored type is always 2 or 3.
                if (value != 3L && value != 2L)
                    throw Exception("Invalid Device Type")

                putLong(SELECTED_DEVICE_TYPE, value)
            }
    }
}
