/*
 * Central table of command identifiers. Configuration, control and information commands are named
 * by string keys, while symbology and setting commands use integer codes.
 */
package com.evrovan.scannersdk.core.command_new.basic

object SdkScannerCommands {
    //Configuration and Control
    const val StartFirmwareUpgrade = "StartFirmwareUpgrade"
    /**
     * Each string constant's value equals its own name.
     */
    const val CompletedFirmwareUpgrade = "CompletedFirmwareUpgrade"

    const val GetUsbSleepTimeout = "GetUsbSleepTimeout"

    const val FastChargingMode = "FastChargingMode"
    const val NormalChargingMode = "NormalChargingMode"

    const val StartScan = "StartScan"

    const val OpenRead = "OpenRead"
    const val CloseRead = "CloseRead"

    const val GetCipher = "GetCipher"
    const val CloseHibernate = "CloseHibernate"
    const val SetSleepTime: String = "SetSleepTime"

    const val GetHardwareID: String = "GetHardwareID"


    const val ResetAllSetting = "ResetAllSetting"

    //System Information
    const val GetDeviceInfo = "GetDeviceInfo"
    const val GetBatteryInfo = "GetBatteryInfo"
    const val GetChargeState = "GetChargeState"
    const val SetSPPBluetoothName = "SetSPPBluetoothName"

    /**
     * Integer codes from 1100 to 1104 identify barcode symbologies and are separate from the 1003
     * to 1016 setting codes below.
     */
    const val Code39 = 1100
    const val Code128 = 1101
    const val Codabar = 1102
    const val Interleaved2of5 = 1103
    const val UPCEAN = 1104


    /**
     * Setting codes run consecutively from 1003 to 1016, and each is distinct from the symbology
     * codes.
     */
    const val SetHIDBluetoothName = 1003
    const val SetPostambleCharacter = 1004
    const val SetPreambleCharacter = 1005
    const val SetOutputMode = 1006
    const val SetLED = 1007
    const val SetBuzzer = 1008
    const val SetNoReadOutput = 1009
    const val SetTriggerMode = 1010
    const val SetNoDecodeTimeOut = 1011
    const val SetTTR = 1012
    const val SetDecodesBeforeOutput = 1013
    const val SetVolume = 1014
    const val SetUSBSleepTime = 1015
    const val SetUploadBattery = 1016
    /**
     * Unlike the neighbouring setting codes, this one is a string key.
     */
    const val GetUploadBatteryDataInterval = "GetUploadBatteryDataInterval"
}
