/*
 * Numeric codes for scanner types and command types. The Bluetooth code is read only through its
 * getter, and the other two type codes can be set only inside this object.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkConstants {
    private val SCANNER_TYPE_BLUETOOTH:Int = 0
    fun getSCANNER_TYPE_BLUETOOTH():Int{
        return SCANNER_TYPE_BLUETOOTH
    }
    var SCANNER_TYPE_USB:Int = 1
        private set
    var SCANNER_TYPE_SCANBUDDY:Int = 2
        private set
    const val SCANNER_COMMAND_TYPE_CONFIG = 0x00
    const val SCANNER_COMMAND_TYPE_FUNCTION = 0x01
    const val SCANNER_COMMAND_TYPE_READ = 0x02
}
