/*
 * Defines the Code 39 scanner setting. init sets the shown name from a string resource, and the
 * M300 and M500 setups store the same write command and its "?" read query. configCommandInputs
 * turns a slash-separated settings string into four on/off switches plus one digit-only length
 * field. Inputs are added in field order, so the length field sits fourth, between the switches.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Code39(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_code39")
    }

    override fun initM300() {
        commandText = "{G2371/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2371?}"
    }

    override fun initM500() {
        commandText = "{G2371/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2371?}"
    }

    override fun configCommandInputs(configString: String) {
        // Fields 1 to 5 map one to one onto the five values after G2371 in commandText. Field 0 is
        // skipped, and with fewer than six fields the indexing throws IndexOutOfBoundsException.
        val inputDatas = configString.split("/")

        addCommandInput(InputStateSwitch(inputDatas[1], ResourceUtils.getString(mContext, "gs_condition_Code39State")))
        addCommandInput(InputStateSwitch(inputDatas[2], ResourceUtils.getString(mContext, "gs_condition_Code39CheckCharacterStatus")))
        addCommandInput(InputStateSwitch(inputDatas[3], ResourceUtils.getString(mContext, "gs_condition_Code39CheckCharacterOutputStatus")))
        addCommandInput(InputEditText(inputDatas[4], ResourceUtils.getString(mContext, "gs_condition_Code39MinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0, 32)
        })
        addCommandInput(InputStateSwitch(inputDatas[5], ResourceUtils.getString(mContext, "gs_condition_Code39FullASCIISet")))
    }

}
