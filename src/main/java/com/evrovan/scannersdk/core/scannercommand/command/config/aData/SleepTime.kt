/*
 * Configures a numeric timing value as a digit-only text field: both model hooks share the write
 * template and read query, and configCommandInputs seeds the field from the reply.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SleepTime(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext,"gs_set_hibernate")
    }
    override fun initM300() {
        commandText = "{G2105/}{G1026}"
        mReadConfigCommend = "{G2105?}"
    }

    override fun initM500() {
        commandText = "{G2105/}{G1026}"
        mReadConfigCommend = "{G2105?}"
    }
    override fun configCommandInputs(configString: String) {
        var array = configString.split("/")
        // A reply without a '/' field shows "5"; otherwise the second field is shown as is, so
        // "X/30" gives "30".
        var state = "5"
        if(array.size > 1){
            state = array[1]
        }
        val state_InputEditText = InputEditText(state,ResourceUtils.getString(mContext, "gs_condition_hibernate"))
        // Key presses other than digits are filtered out by the listener.
        state_InputEditText.keyListener = NumberKey0_9()
        // The watcher receives bounds 0 and 240.
        state_InputEditText.textWatcher = TextIntegerRange(0, 240)
        addCommandInput(state_InputEditText)
    }


}
