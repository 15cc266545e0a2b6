/*
 * Defines the Codabar scanner setting. init sets the shown name from a string resource. The M300
 * and M500 setups store one identical write command and its "?" read query. configCommandInputs
 * turns a slash-separated settings string into four on/off switches and one digit-only length
 * field, and the five values after G2372 in commandText line up with those five fields in the same
 * order.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Codabar(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_codeCodabar")
    }

    override fun initM300() {
        commandText = "{G2372/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2372?}"
    }

    override fun initM500() {
        commandText = "{G2372/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2372?}"
    }

    override fun configCommandInputs(configString: String) {
        // Field 0 is never read. Fields 1 to 5 become inputs in the order they are added, so a
        // string with fewer than six fields makes the indexing throw IndexOutOfBoundsException.
        val inputDatas = configString.split("/")

        addCommandInput(InputStateSwitch(inputDatas[1], ResourceUtils.getString(mContext, "gs_condition_CodeCodabarState")))
        addCommandInput(InputStateSwitch(inputDatas[2], ResourceUtils.getString(mContext, "gs_condition_CodeCodabarStartandStopOutputStatus")))
        addCommandInput(InputEditText(inputDatas[3], ResourceUtils.getString(mContext, "gs_condition_CodeCodabarMinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0, 32)
        })
        addCommandInput(InputStateSwitch(inputDatas[4], ResourceUtils.getString(mContext, "gs_condition_CodeCodabarCheckCharacterOutputStatus")))
        addCommandInput(InputStateSwitch(inputDatas[5], ResourceUtils.getString(mContext, "gs_condition_Code39FullASCIISet")))
    }

}
