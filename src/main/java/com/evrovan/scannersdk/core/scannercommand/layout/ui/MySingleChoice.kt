/*
 * Shows a button labelled with the current choice; tapping it opens a single-choice dialog built
 * from mArrayList, whose entries each give a shown label and a send value. Picking an entry does
 * four things: it sets the button text, mSendContent and mDefaultShowContent, reports the value
 * and label to the choice callback if one is set, and closes the dialog. A long press goes only to
 * the long-click callback. show() must run before taps do anything, since it is what attaches the
 * listeners.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

class MySingleChoice(context: Context) : BaseChooseUI(context) {
    private var myCallBackChoice: CallBackChoice? = null
    private var myCallBackLongClick: CallBackLongClick? = null
    /**
     * Rebuilt each time the dialog opens, and null until the button is first tapped.
     */
    var items: Array<CharSequence?>? = null
    val myButton: Button = Button(myContext)
    /**
     * A new dialog is built on every tap, so changes to mArrayList or mSendContent since the last
     * opening show up.
     */
    private fun SetDialog() {
        object : BaseDialog(myContext) {
            override fun setBuilder(builder: AlertDialog.Builder) {
                items = arrayOfNulls(mArrayList.size)
                var defaultIndex = -1
                for (i in mArrayList.indices) {
                    // When several entries share the current send value, the last one wins; with
                    // no match defaultIndex stays -1 and nothing is pre-checked.
                    if ((mArrayList[i][BaseUIConstant.sendContent]).toString() == mSendContent) {
                        defaultIndex = i
                    }
                    items!![i] = (mArrayList[i][BaseUIConstant.showContent]).toString()
                }
                // Example: entries with send values "a" and "b" and mSendContent "b" give
                // defaultIndex 1, so the second row starts checked. which is the tapped row, and
                // it also indexes mArrayList because items follows the same order.
                builder.setSingleChoiceItems(items, defaultIndex, DialogInterface.OnClickListener { dialog, which ->
                    myButton.text = items!![which]
                    mSendContent = (mArrayList[which][BaseUIConstant.sendContent]).toString()
                    mDefaultShowContent= items!![which].toString()
                    if (myCallBackChoice != null) {
                        myCallBackChoice!!.onChooseData(mSendContent,mDefaultShowContent!!)
                    }
                    // Cancelling right after the pick means the dialog needs no OK button.
                    dialog.cancel()
                })
            }
        }.apply {
            initDialog()
            show()
        }
    }
    private fun setListener() {
        myButton.setOnClickListener(View.OnClickListener { SetDialog() })
        myButton.setOnLongClickListener(View.OnLongClickListener {
            if (myCallBackLongClick != null) {
                myCallBackLongClick!!.LongClick()
            }
            // Returning true consumes the long press, so releasing it does not also click.
            true
        })
    }

    override fun getView(): View {
        return myButton
    }

    override fun show() {
        myButton.text = mDefaultShowContent
        // Listeners are attached here rather than in the constructor, so the button ignores taps
        // until show() runs; calling show() again replaces them.
        setListener()
    }

    fun SetCallBackChoice(myCallBackChoice: CallBackChoice) {
        this.myCallBackChoice = myCallBackChoice
    }

    fun SetCallBackLongClick(myCallBackLongClick: CallBackLongClick) {
        this.myCallBackLongClick = myCallBackLongClick
    }
}
