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

//上传百分比数据设置
class UploadBattery (
    context: Context
) : ScannerConfigCommand(context) {

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_upload_battery")
    }

    override fun initM300() {
        commandText = "{G2110/}{G1026}"
        mReadConfigCommend = "{G2110?}"
    }

    override fun initM500() {
        commandText = "{G2110/}{G1026}"
        mReadConfigCommend = "{G2110?}"
    }

    override fun configCommandInputs(configString: String) {

        val commandSplit = configString.split("/")
        // Falls back to 1 when the config string has no slash; "x/42" splits into two pieces, so
        // 42 is used, and any pieces after the second are ignored.
        var value = "1"

        if (commandSplit.size > 1) {
            value = commandSplit[1]
        }

        val input = InputEditText(
            value,
            ResourceUtils.getString(mContext, "gs_condition_upload_battery")
        )

        // The key listener allows digits only, and the TextIntegerRange watcher gets bounds 0 and
        // 100.
        input.keyListener = NumberKey0_9()
        input.textWatcher = TextIntegerRange(0, 100)
        addCommandInput(input)
    }
}
