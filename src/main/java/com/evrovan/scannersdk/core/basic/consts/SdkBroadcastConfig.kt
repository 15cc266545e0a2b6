/*
 * Holds the intent action names and extra keys for scanner broadcasts. The action names are vars
 * that any code can reassign, while the extra keys are compile-time constants.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkBroadcastConfig {
    var GetRawDataAction = "evrovan.intent.action.scanner.data.raw"
    var GetDataAction = "evrovan.intent.action.scanner.data"
    var GetBatteryDataAction = "evrovan.intent.action.scanner.battery.data"
    var GetCommandCallBackAction = "evrovan.intent.action.scanner.command.callback"
    var GetCommandNoResponseAction = "evrovan.intent.action.scanner.command.no.response"
    const val GetData = "GetData"
    const val GetBatteryPercentageData = "GetBatteryPercentageData"
    const val GetBatteryVoltageData = "GetBatteryVoltageData"
    const val GetCommandDisplayName = "GetCommandDisplayName"
    const val GetCommandResponse = "GetCommandResponse"
    const val GetErrorMessage = "GetErrorMessage"
}
