/*
 * Configures the trigger mode: both model hooks share one write template and read query, and
 * configCommandInputs shows the current mode as a single-choice input whose labels and send values
 * come from getShow and getSend.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class TriggerMode(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_triggermode")
    }

    override fun initM300() {
        commandText = "{G2101/}{G1026}"
        mReadConfigCommend = "{G2101?}"
    }

    override fun initM500() {
        commandText = "{G2101/}{G1026}"
        mReadConfigCommend = "{G2101?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        // Without a value in the reply the choice defaults to "3".
        var state = "3"
        if(array.size > 1){
            state = array[1]
        }
        // Send values are zero-based and equal the label index, so "2" picks getShow()[2]
        // directly; a state outside "0" to "4" or a non-numeric one makes toInt or the index
        // throw.
        val state_InputChoose = InputChoose(state, ResourceUtils.getString(mContext,"gs_condition_triggermode"),
            BaseUIConstant.singleChoice,getShow()[state.toInt()],getArrayList(getShow(), getSend()))
        addCommandInput(state_InputChoose)
    }

    fun getShow(): Array<String> {
        return arrayOf(
            ResourceUtils.getString(mContext,"gs_triggermode_sequence"),
            ResourceUtils.getString(mContext,"gs_triggermode_sequence_oneoutput"),
            ResourceUtils.getString(mContext,"gs_triggermode_externamleave"),
            ResourceUtils.getString(mContext,"gs_triggermode_externaledge"),
            ResourceUtils.getString(mContext,"gs_triggermode_serialdata"))
    }

    /**
     * Must keep the same length and order as getShow, since each label's index is also its send
     * value.
     */
    fun getSend(): Array<String> {
        return arrayOf(
            "0",
            "1",
            "2",
            "3",
            "4"
        )
    }


}
