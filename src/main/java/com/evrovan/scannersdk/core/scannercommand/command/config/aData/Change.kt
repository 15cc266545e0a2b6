/*
 * Configures a two-option mode setting: both model hooks share one write template and read query,
 * and configCommandInputs turns the value read back into a single-choice input whose labels come
 * from GetShow and whose send values come from GetSend.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Change(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_buzzer")
    }
    override fun initM300() {
        commandText = "{G1071/}{G1026}"
        mReadConfigCommend = "{G1071?}"
    }

    override fun initM500() {
        commandText = "{G1071/}{G1026}"
        mReadConfigCommend = "{G1071?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        // With no value in the reply the choice falls back to "2", the first option.
        var state = "2"
        if(array.size > 1){
            state = array[1]
        }
        // send values start at "2", so shift to the zero-based show index
        val state_InputChoose = InputChoose(state, ResourceUtils.getString(mContext,"gs_condition_output"),
            BaseUIConstant.singleChoice,GetShow()[state.toInt() - 2],getArrayList(GetShow(), GetSend()))
        addCommandInput(state_InputChoose)
    }

    /**
     * Label order must match GetSend, since index 0 goes with "2" and index 1 with "3".
     */
    fun GetShow(): Array<String> {
        return arrayOf(
            ResourceUtils.getString(mContext,"从模式"),
            ResourceUtils.getString(mContext,"主模式"))
    }

    fun GetSend(): Array<String> {
        return arrayOf(
            "2",
            "3"
        )
    }


}
