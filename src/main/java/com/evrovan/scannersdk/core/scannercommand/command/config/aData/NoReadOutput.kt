/*
 * Configures a setting that carries two values: the write template has two empty slash slots, and
 * configCommandInputs splits the reply into a switch state and a character selection, added in
 * that order.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputSelectChar
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class NoReadOutput(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_noread")
    }

    override fun initM300() {
        commandText = "{G2615//}{G1026}"
        mReadConfigCommend = "{G2615?}"
    }

    override fun initM500() {
        commandText = "{G2615//}{G1026}"
        mReadConfigCommend = "{G2615?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        // For a reply "X/1/Y" the state is "1" and the character "Y"; a missing state reads as
        // "0".
        var state = "0"
        if(array.size > 1){
            state = array[1]
        }
        val state_inputStateSwitch = InputStateSwitch(state,ResourceUtils.getString(mContext, "gs_condition_state"))
        addCommandInput(state_inputStateSwitch)

        // The character field stays empty unless the reply has a third '/' field.
        var hex = ""
        if(array.size > 2){
            hex = array[2]
        }
        val hexValue = InputSelectChar(hex,ResourceUtils.getString(mContext, "gs_condition_preamblecharacter"))
        addCommandInput(hexValue)

    }

}
