package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

/**
 * The choices of CharLongClickDialog: delete the character, or set it to the typed ASCII code.
 */
interface CharLongClickListener {
    fun DeleteChar()

    fun GetValue(value: String, number: Int)
}
