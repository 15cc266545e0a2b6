/*
 * Defines the LED configuration command as an on/off switch: both model hooks share one write
 * template and read query, and configCommandInputs builds the switch from the reply.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class LED(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_led")
    }
    override fun initM300() {
        commandText = "{G2404/}{G1026}"
        mReadConfigCommend = "{G2404?}"
    }

    override fun initM500() {
        commandText = "{G2404/}{G1026}"
        mReadConfigCommend = "{G2404?}"
    }

    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        var state = "1"
        // The state is the text after the first '/', so "X/1" gives "1"; a reply without a '/'
        // also shows "1".
        if(array.size > 1){
            state = array[1]
        }
        val state_inputStateSwitch = InputStateSwitch(state,ResourceUtils.getString(mContext, "gs_condition_state"))
        addCommandInput(state_inputStateSwitch)
    }

}
