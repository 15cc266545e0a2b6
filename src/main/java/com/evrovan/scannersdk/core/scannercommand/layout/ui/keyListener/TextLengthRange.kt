/*
 * Caps an EditText at MaxLength characters. beforeTextChanged keeps a reference to the text, and
 * afterTextChanged compares its length with MaxLength. When the text is too long, the character
 * just before the cursor is removed, the text is set again and the cursor is moved back. The
 * EditText must be supplied through the constructor or setEditText before the first edit.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.Editable
import android.widget.EditText

/**
 * 限制输入文本长度的输入监听
 *
 *
 * 使用此类，您必须编写“editText.addTextChangedListener（new TextLengthRange（editText, min, max））
 */
internal class TextLengthRange : BaseTextWatcher {

    /**
     * 选择开始位置
     */
    private var editStart = 0

    /**
     * 选择结束位置
     */
    private var editEnd = 0


    private var MinLength = 0
    private var MaxLength = 0
    private var myEditText: EditText? = null
    private var watchedText: CharSequence? = null

    constructor(editText: EditText, minLength: Int, maxLength: Int) {
        myEditText = editText
        MinLength = minLength
        MaxLength = maxLength
    }

    constructor(minLength: Int, maxLength: Int) {
        MinLength = minLength
        MaxLength = maxLength
    }

    override fun setEditText(editText: EditText) {
        myEditText = editText
    }

    override fun afterTextChanged(s: Editable) {
        // The cursor range is read before the deletion, because delete and setText both change it.
        editStart = myEditText!!.selectionStart
        editEnd = myEditText!!.selectionEnd
        // For example, with MaxLength 5 and a sixth character typed at the end, the cursor is at 6
        // and delete(5, 6) removes that character.
        if (watchedText!!.length > MaxLength) {

            // 当输入一个字符时处理临界值
            s.delete(editStart - 1, editEnd)
            // 设置edittext新的编辑位置
            val tempSelection = editStart
            myEditText!!.setText(s)
            myEditText!!.setSelection(tempSelection)
        } else if (watchedText!!.length < MinLength) {

        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        watchedText = s
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
