/*
 * Wraps a ToggleButton for an on/off setting: checked stores "1" in mSendContent and unchecked
 * stores "0", each with its open or close label. show() attaches the listener before applying the
 * starting state from mDefaultShowContent, so checking the button there fires the listener and
 * stores "1".
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.ToggleButton

import com.evrovan.scannersdk.support.utils.ResourceUtils

class MyToggleButton(context: Context) : BaseUI(context) {
    private val myToggleButton:ToggleButton = ToggleButton(myContext)

    private fun SetListener() {
        // A ToggleButton puts back its own on and off text after every change, so it gets these
        // labels as that text.
        myToggleButton.textOn = ResourceUtils.getString(myContext, "gs_condition_open")
        myToggleButton.textOff = ResourceUtils.getString(myContext, "gs_condition_close")
        myToggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_open")
                mSendContent = "1"
            } else {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_close")
                mSendContent = "0"
            }
        }
    }

    override fun getView(): View {
        return myToggleButton
    }

    override fun show() {
        SetListener()
        // mDefaultShowContent must be non-null and parse as an integer, or this throws. Values
        // other than 0 and 1 leave the button unchecked and mSendContent unchanged.
        when (mDefaultShowContent!!.toInt()) {
            0 -> myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_close")
            1 -> {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_open")
                myToggleButton.isChecked = true
            }
            else -> {
            }
        }
    }
}
