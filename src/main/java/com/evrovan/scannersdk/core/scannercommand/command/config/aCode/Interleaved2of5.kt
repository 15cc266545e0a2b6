/*
 * Defines the Interleaved 2 of 5 scanner setting. init sets the shown name from a string resource,
 * and the M300 and M500 setups store the same write command and its "?" read query.
 * configCommandInputs turns a slash-separated settings string into three on/off switches followed
 * by one digit-only length field.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Interleaved2of5(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_codei25")
    }

    override fun initM300() {
        commandText = "{G2373/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2373?}"
    }

    override fun initM500() {
        commandText = "{G2373/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2373?}"
    }

    override fun configCommandInputs(configString: String) {
        // Only fields 1 to 4 become inputs, while commandText carries five values after G2373.
        // Field 0 is skipped, and a string with fewer than five fields throws
        // IndexOutOfBoundsException.
        val inputDatas = configString.split("/")

        addCommandInput(InputStateSwitch(inputDatas[1], ResourceUtils.getString(mContext, "gs_condition_Codei25State")))
        addCommandInput(InputStateSwitch(inputDatas[2], ResourceUtils.getString(mContext, "gs_condition_Codei25CheckCharacterStatus")))
        addCommandInput(InputStateSwitch(inputDatas[3], ResourceUtils.getString(mContext, "gs_condition_Codei25CheckCharacterOutputStatus")))
        addCommandInput(InputEditText(inputDatas[4], ResourceUtils.getString(mContext, "gs_condition_Codei25MinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0, 32)
        })
    }

}
