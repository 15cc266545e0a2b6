/*
 * Configures a numeric setting edited as digits: both model hooks set a write template that,
 * unlike its neighbours, already carries "2" after the slash, and configCommandInputs builds the
 * text field from the value read back.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class NoDecodeTimeOut(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_NoDecodeTimeOut")
    }
    override fun initM300() {
        commandText = "{G2121/2}{G1026}"
        mReadConfigCommend = "{G2121?}"
    }

    override fun initM500() {
        commandText = "{G2121/2}{G1026}"
        mReadConfigCommend = "{G2121?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        // A reply such as "X/300" fills the field with "300"; with no '/' field it shows "1", the
        // lower bound passed below.
        var state = "1"
        if(array.size > 1){
            state = array[1]
        }
        val state_InputEditText = InputEditText(state,
            ResourceUtils.getString(mContext, "gs_condition_NoDecodeTimeOut"))
        state_InputEditText.keyListener = NumberKey0_9()
        // Bounds 1 and 4095 go to the watcher.
        state_InputEditText.textWatcher = TextIntegerRange(1, 4095)
        addCommandInput(state_InputEditText)
    }


}
