/*
 * Input item for picking characters from a choice list: it shows the send content by character
 * name, for example a carriage return and line feed as "CR LF", and offers the 33 character and
 * name rows.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.SetCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant

class InputSelectChar(sendContent: String, configDescribing: String) : InputChoose(sendContent, configDescribing) {

    init {
        mInputUI = BaseUIConstant.multipleSingleChoice
        mShowContent = AllCharacter.GetAllText(sendContent)
        mArrayList = SetCharacter.SetArrayList()
    }
}
