package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant

/**
 * The widget is used to display the current status of buttons and monitoring data changes. <br></br>
 * For the status switch, while jumping to the function page, it displays the current content. <br></br>
 * The state of each function is dictated by true or false.
 */
class InputStateSwitch(sendContent: String, configDescribing: String) : InputBase(sendContent, configDescribing) {
    /**
     * The shown content is the raw send content. The switch state is expected to be read as true
     * or false.
     */
    init {
        mInputUI = BaseUIConstant.toggleButton
        mShowContent = sendContent
    }
}
