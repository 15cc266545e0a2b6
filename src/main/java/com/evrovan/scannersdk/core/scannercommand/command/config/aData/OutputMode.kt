/*
 * Configures where decoded data is sent: both model hooks share the write template and read query,
 * and configCommandInputs turns the value read back into a single-choice input built from the
 * parallel GetShow labels and GetSend values.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class OutputMode(context: Context) : ScannerConfigCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_output")
    }

    override fun initM300() {
        commandText = "{G2104/}{G1026}"
        mReadConfigCommend = "{G2104?}"
    }

    override fun initM500() {
        commandText = "{G2104/}{G1026}"
        mReadConfigCommend = "{G2104?}"
    }

    override fun configCommandInputs(configString: String) {
        // A blank reply adds no input at all, so the command then has nothing to edit.
        if (configString.isBlank()) {
            return
        }
        var array = configString.split("/")
        var state = "1"
        if (array.size > 1) {
            state = array[1]
        }
        // The send value is one-based: "3" selects GetShow()[2], the third label; a state outside
        // "1" to "4" or a non-numeric one makes toInt or the index throw.
        val state_InputChoose = InputChoose(
            state, ResourceUtils.getString(mContext, "gs_condition_output"),
            BaseUIConstant.singleChoice, GetShow()[state.toInt() - 1], getArrayList(GetShow(), GetSend())
        )
        addCommandInput(state_InputChoose)
    }
    fun GetShow(): Array<String> {
        return arrayOf(
            ResourceUtils.getString(mContext, "gs_output_serialport"),
            ResourceUtils.getString(mContext, "gs_output_usb"),
            ResourceUtils.getString(mContext, "gs_output_bluetooth"),
            ResourceUtils.getString(mContext, "gs_output_usb1"),
        )
    }

    /**
     * Entries line up by position with GetShow.
     */
    fun GetSend(): Array<String> {
        return arrayOf(
            "1",
            "2",
            "3",
            "4"
        )
    }
}
