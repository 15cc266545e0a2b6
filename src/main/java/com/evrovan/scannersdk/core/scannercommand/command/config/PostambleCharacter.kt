/*
 * Fills the two slots of the {G2043//}{G1026} template with a state switch and then a character
 * choice. It uses {G2043?} as the read query on both models.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputSelectChar
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class PostambleCharacter:ScannerConfigCommand {
    constructor(context: Context):super(context)

    override fun init(){
        displayName=ResourceUtils.getString(mContext,"gs_set_postamblecharacter")
    }

    override fun initM300() {
        commandText="{G2043//}{G1026}"
        mReadConfigCommend="{G2043?}"
    }

    override fun initM500() {
        commandText="{G2043//}{G1026}"
        mReadConfigCommend="{G2043?}"
    }

    override fun configCommandInputs(configString: String) {
        var valueStr=configString.split("/")
        // Example: "x/0/A" gives state "0" and character "A", while "x" alone falls back to state
        // "1" and an empty character.
        var value=if(valueStr.size>1) valueStr[1] else "1"
        // The switch is added before the character, so its sendContent lands in the first slot:
        // {G2043/state/char}{G1026}.
        addCommandInput(InputStateSwitch(value, ResourceUtils.getString(mContext,"gs_condition_state")))
        var charValue=if(valueStr.size>2) valueStr[2] else ""
        addCommandInput(InputSelectChar(charValue, ResourceUtils.getString(mContext,"gs_condition_postamblecharacter")))
    }
}
