package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

/**
 * Told the value to send and the label to show when an entry is chosen.
 */
interface CallBackChoice {
    fun onChooseData(mySendContent: String, myShowContent: String)
}
