/*
 * Wraps one numeric scanner setting as a config command: init takes its label from a string
 * resource, and both model variants share one write string and one read string.
 * configCommandInputs turns a read-back config string into a single digit-only text input.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

//音量设置
class Volume (
    context: Context
) : ScannerConfigCommand(context) {

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_Volume")
    }

    override fun initM300() {
        commandText = "{G2106/}{G1026}"
        mReadConfigCommend = "{G2106?}"
    }

    override fun initM500() {
        commandText = "{G2106/}{G1026}"
        mReadConfigCommend = "{G2106?}"
    }

    override fun configCommandInputs(configString: String) {

        val commandSplit = configString.split("/")
        // Default 300 lies inside the 0 to 1000 bounds set below; it is replaced only when the
        // split yields a second piece.
        var value = "300"

        if (commandSplit.size > 1) {
            value = commandSplit[1]
        }

        val input = InputEditText(
            value,
            ResourceUtils.getString(mContext, "gs_condition_Volume")
        )

        input.keyListener = NumberKey0_9()
        input.textWatcher = TextIntegerRange(0, 1000)
        addCommandInput(input)
    }
}
