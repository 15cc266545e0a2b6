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

//USB休眠 时间设置
class UsbSleepTime (
    context: Context
) : ScannerConfigCommand(context) {

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_usb_hibernate")
    }

    override fun initM300() {
        commandText = "{G2109/}{G1026}"
        mReadConfigCommend = "{G2109?}"
    }

    override fun initM500() {
        commandText = "{G2109/}{G1026}"
        mReadConfigCommend = "{G2109?}"
    }

    override fun configCommandInputs(configString: String) {

        val commandSplit = configString.split("/")
        // Default 10 stays when splitting on "/" yields one piece; only the second piece is read,
        // so "a/30/5" gives 30.
        var value = "10"

        if (commandSplit.size > 1) {
            value = commandSplit[1]
        }

        val input = InputEditText(
            value,
            ResourceUtils.getString(mContext, "gs_condition_usb_hibernate")
        )

        input.keyListener = NumberKey0_9()
        // The lower bound here is 1, not 0, and the upper bound is 900.
        input.textWatcher = TextIntegerRange(1, 900)
        addCommandInput(input)
    }
}
