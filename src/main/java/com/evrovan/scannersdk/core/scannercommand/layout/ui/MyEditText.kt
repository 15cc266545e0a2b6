/*
 * Wraps one EditText as a control. show() copies the default shown value into the field, and
 * getContent() reads the field's current text instead of mSendContent.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.text.method.NumberKeyListener
import android.view.View
import android.widget.EditText

import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.BaseTextWatcher

/**
 *  生成编辑框
 *
 */
class MyEditText(context: Context) : BaseUI(context) {

    private val myEditText = EditText(myContext)

    fun setEnterType(keyListener: NumberKeyListener, textWatcher: BaseTextWatcher) {

        myEditText.keyListener = keyListener//设置输入类型
        // The watcher gets the field before it is registered, so it already knows its EditText
        // when the first change event arrives.
        textWatcher.setEditText(myEditText)//设置要监听的EditText
        myEditText.addTextChangedListener(textWatcher)

    }

    override fun getContent(): String {
        return myEditText.text.toString()
    }

    override fun getView(): View {
        return myEditText
    }

    override fun show() {
        myEditText.setText(mDefaultShowContent)
    }
}
