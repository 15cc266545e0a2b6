/*
 * Fills the single slot of the {G1070/}{G1026} template from one text input, with {G1070?} as the
 * read query on both models.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKeyCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextLengthRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class BluetoothNameSPP :ScannerConfigCommand{
    constructor(context: Context):super(context)

    override fun init(){
        displayName=ResourceUtils.getString(mContext,"gs_set_sppbluetoothname")
    }

    override fun initM300() {
        commandText="{G1070/}{G1026}"
        mReadConfigCommend="{G1070?}"
    }

    override fun initM500() {
        commandText="{G1070/}{G1026}"
        mReadConfigCommend="{G1070?}"
    }

    override fun configCommandInputs(configString: String) {
        var valueStr=configString.split("/")
        // Only the second slash-separated segment is used: "x/name" gives "name", and "x" alone
        // yields an empty value, so the field starts blank.
        var value=if(valueStr.size>1) valueStr[1] else ""
        val sendUnitInput=InputEditText(value, ResourceUtils.getString(mContext,"gs_condition_bluetoothname"))
        sendUnitInput.keyListener= NumberKeyCharacter()
        sendUnitInput.textWatcher=TextLengthRange(0,100)
        // sendConfig is never cleared here, so repeated calls keep adding slots that the
        // commandText getter would all send.
        addCommandInput(sendUnitInput)
    }
}
