/*
 * Input item for a free-text field: it sets the UI type to the edit-text constant and shows the
 * send content unchanged. Its key listener and text watcher stay null until a caller assigns them.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import android.text.method.NumberKeyListener

import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.BaseTextWatcher

/**
 * 1. 对应的 UI ： EditText
 * 2. 注意如果需要对输入字符做限制的情况下，请使用 [textWatcher]
 */
class InputEditText(sendContent: String, configDescribing: String) : InputBase(sendContent, configDescribing) {

    // 在使用的过程中，如果要对输入信息做限制时，请使用 【textWatcher】，而不要使用 keyListener 进行限制。
    var keyListener: NumberKeyListener?=null

    // 用于监听 editText 当中输入的内容
    var textWatcher: BaseTextWatcher?=null

    init {
        mInputUI = BaseUIConstant.editText
        mShowContent = sendContent
    }
}
