/*
 * Limits what can be typed into a field to the characters returned by getAcceptedChars, which
 * NumberKeyListener checks each key against, while reporting a plain text input type to the
 * keyboard.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.method.NumberKeyListener

/**
 * 这是一个键盘监听，只接受 ASCII 字符（0-127）
 */
class NumberKeyCharacter : NumberKeyListener() {


    /**
     * 返回要接受的字符数组
     */
    override fun getAcceptedChars(): CharArray {
        val chars = CharArray(0x80)
        for (i in chars.indices) {
            chars[i] = (0x00 + i).toChar()
        }
        return chars
    }

    /**
     * 返回输入类型
     */
    override fun getInputType(): Int {
        return android.text.InputType.TYPE_CLASS_TEXT


    }
}
