package com.evrovan.scannersdk.core.session.bluetooth.basic

/**
 * Connection type codes, stored as the selected device type. Other code may compare against these
 * exact values, so keep them stable.
 */
object BluetoothConsts {
    /**
     * Scanner connection type: Bluetooth classic HID communication model
     */
    const val SCANNER_TYPE_HID = 1L

    /**
     * Scanner connection type: Classic Bluetooth SPP serial communication model
     */
    const val SCANNER_TYPE_SPP = 2L

    /**
     * Scanner connection type: Bluetooth Low Energy (BLE) model
     */
    const val SCANNER_TYPE_BLE = 3L
    const val PAIR_PIN = "1234"
}
