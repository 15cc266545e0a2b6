/*
 * Defines the buzzer configuration command: both model hooks set the same write template and read
 * query, and configCommandInputs turns the scanner's reply into one on/off switch input.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Buzzer(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_buzzer")
    }
    override fun initM300() {
        commandText = "{G2351/}{G1026}"
        mReadConfigCommend = "{G2351?}"
    }

    override fun initM500() {
        commandText = "{G2351/}{G1026}"
        mReadConfigCommend = "{G2351?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        var state = "1"
        // Takes the second '/'-separated field as the switch state, so a reply "X/0" gives "0";
        // with no '/' the state stays "1".
        if(array.size > 1){
            state = array[1]
        }
        val state_inputStateSwitch = InputStateSwitch(state,ResourceUtils.getString(mContext, "gs_condition_state"))
        addCommandInput(state_inputStateSwitch)
    }


}
