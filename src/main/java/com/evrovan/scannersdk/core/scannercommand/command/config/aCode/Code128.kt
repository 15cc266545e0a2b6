/*
 * Defines the Code 128 scanner setting. init sets the shown name from a string resource, and the
 * M300 and M500 setups store the same write command and its "?" read query. configCommandInputs
 * builds one on/off switch and one digit-only length field from a slash-separated settings string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Code128(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_code128")
    }

    override fun initM300() {
        commandText = "{G2375/1/0}{G1026}"
        mReadConfigCommend = "{G2375?}"
    }

    override fun initM500() {
        commandText = "{G2375/1/0}{G1026}"
        mReadConfigCommend = "{G2375?}"
    }

    override fun configCommandInputs(configString: String) {
        // Only fields 1 and 2 are read, matching the two values after G2375 in commandText. A
        // string such as "x/1/0" gives three fields and works, but fewer than three fields throws
        // IndexOutOfBoundsException.
        val inputDatas = configString.split("/")

        addCommandInput(InputStateSwitch(inputDatas[1], ResourceUtils.getString(mContext, "gs_condition_Code128State")))
        addCommandInput(InputEditText(inputDatas[2], ResourceUtils.getString(mContext, "gs_condition_Code128MinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0, 32)
        })

    }

}
