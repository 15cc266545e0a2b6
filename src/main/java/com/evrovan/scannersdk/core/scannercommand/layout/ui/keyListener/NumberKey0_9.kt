/*
 * Filters typed text down to the digits listed below, and asks for a numeric soft keyboard through
 * the input type.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.InputType
import android.text.method.NumberKeyListener

/**
 * 这是一个键盘监听，只接受数字 0-9
 */
class NumberKey0_9 : NumberKeyListener() {

    override fun getAcceptedChars(): CharArray = "0123456789".toCharArray()

    override fun getInputType(): Int = InputType.TYPE_CLASS_NUMBER
}
