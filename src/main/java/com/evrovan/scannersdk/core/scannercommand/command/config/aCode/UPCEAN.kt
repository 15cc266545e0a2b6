/*
 * Defines the UPC/EAN scanner setting. init sets the shown name from a string resource, and the
 * M300 and M500 setups store the same write command and its "?" read query. configCommandInputs
 * turns a slash-separated settings string into seven on/off switches and one digit-only length
 * field, which comes last.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class UPCEAN(context: Context) : ScannerConfigCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_set_UPCEAN")
    }

    override fun initM300() {
        // Eight values follow G2390, one for each input built in configCommandInputs, in the same
        // order.
        commandText = "{G2390/1/1/1/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2390?}"
    }

    override fun initM500() {
        commandText = "{G2390/1/1/1/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2390?}"
    }

    override fun configCommandInputs(configString: String) {
        // Fields 1 to 8 are read in order, so the string needs at least nine fields, for example
        // "x/1/1/1/1/0/0/0/0". Fewer fields makes the indexing throw IndexOutOfBoundsException.
        val inputDatas = configString.split("/")

        addCommandInput(InputStateSwitch(inputDatas[1], ResourceUtils.getString(mContext, "gs_condition_UPCAState")))
        addCommandInput(InputStateSwitch(inputDatas[2], ResourceUtils.getString(mContext, "gs_condition_UPCEState")))
        addCommandInput(InputStateSwitch(inputDatas[3], ResourceUtils.getString(mContext, "gs_condition_EAN8State")))
        addCommandInput(InputStateSwitch(inputDatas[4], ResourceUtils.getString(mContext, "gs_condition_EAN13State")))
        addCommandInput(InputStateSwitch(inputDatas[5], ResourceUtils.getString(mContext, "gs_condition_UPCEANSupplementalStatus")))
        addCommandInput(InputStateSwitch(inputDatas[6], ResourceUtils.getString(mContext, "gs_condition_UPCEANSupplemental2Status")))
        addCommandInput(InputStateSwitch(inputDatas[7], ResourceUtils.getString(mContext, "gs_condition_UPCEANSupplemental5Status")))
        addCommandInput(InputEditText(inputDatas[8], ResourceUtils.getString(mContext, "gs_condition_UPCEANSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0, 32)
        })
    }

}
