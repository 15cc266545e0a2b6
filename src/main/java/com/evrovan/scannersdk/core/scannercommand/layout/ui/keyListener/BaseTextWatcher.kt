package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.TextWatcher
import android.widget.EditText

/**
 * A watcher that is told which EditText it watches, so it can rewrite that field's text.
 */
interface BaseTextWatcher : TextWatcher {
    fun setEditText(editText: EditText)
}
