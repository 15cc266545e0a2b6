package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.Editable
import android.widget.EditText

/**
 * 范围在一定范围内的针对整数的输入监听
 *
 *
 * 使用此类，您必须编写“editText.addTextChangedListener（new TextIntegerRange（editText, min, max））
 */
internal class TextIntegerRange : BaseTextWatcher {


    private var MinNumber = 0
    private var MaxNumber = 0
    private var myEditText: EditText? = null

    constructor(editText: EditText, minNumber: Int, maxNumber: Int) {
        myEditText = editText
        MinNumber = minNumber
        MaxNumber = maxNumber
    }

    constructor(minNumber: Int, maxNumber: Int) {
        MinNumber = minNumber
        MaxNumber = maxNumber
    }

    override fun setEditText(editText: EditText) {
        myEditText = editText
    }

    /**
     * Clamps the typed integer to the range from MinNumber to MaxNumber, rewriting the field when
     * it falls outside.
     */
    override fun afterTextChanged(s: Editable) {
        // Empty text counts as 0, so an empty field with MinNumber above 0 is replaced with
        // MinNumber. Text that is not an Int, such as digits past its range, is replaced with
        // MaxNumber.
        val i: Int =
            if (s.toString() != "") s.toString().toIntOrNull() ?: Int.MAX_VALUE else 0
        if (i > MaxNumber) {
            // setTextKeepState triggers this watcher again, but the clamped value is in range, so
            // it stops after one pass.
            myEditText!!.setTextKeepState(MaxNumber.toString())
        } else if (i < MinNumber) {
            myEditText!!.setTextKeepState(MinNumber.toString())
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
