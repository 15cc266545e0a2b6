/*
 * Shows a button whose label lists the chosen entries and, on tap, opens a multi-choice dialog
 * over the labels in mArrayList. The space-separated mDefaultShowContent serves as both the button
 * text and the source of the dialog's pre-checked items, while mSelectedList tracks checks as they
 * change. Submitting joins the selections with spaces and writes them to the button,
 * mDefaultShowContent and mSendContent, so the next opening starts from the last submission.
 * show() must run first, because it attaches the click listener.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.support.utils.ResourceUtils

class MyMultipleChoice(
    context: Context
) : BaseChooseUI(context) {

    /**
     * Labels checked in the open dialog, in the order they were checked; it is cleared on each tap
     * and refilled from the defaults.
     */
    private val mSelectedList = ArrayList<String>()

    private val mButton = Button(myContext)

    private fun SetDialog() {
        val dialog = AlertDialog.Builder(myContext)
        val items = arrayOfNulls<CharSequence>(mArrayList.size)
        val checkItems = BooleanArray(mArrayList.size)
        for (i in mArrayList.indices) {
            items[i] = mArrayList[i][BaseUIConstant.showContent].toString()
        }
        // Runs before setMultiChoiceItems so the flag array handed to the dialog already marks the
        // pre-checked entries.
        setDefaultChoose(checkItems)
        dialog.setMultiChoiceItems(
            items, checkItems
        ) { di, i, isChecked ->
            when (isChecked) {
                true -> mSelectedList.add(mArrayList[i][BaseUIConstant.showContent].toString())
                false -> mSelectedList.remove(mArrayList[i][BaseUIConstant.showContent].toString())
            }
        }
        dialog.setPositiveButton(
            ResourceUtils.getString(
                myContext, "gs_submit"
            )
        ) { di, i ->
            val allCharacter: String = getAllChar()
            // The joined text is shown on the button, converted for mSendContent, and kept as the
            // default for the next opening.
            mButton.text = allCharacter.trim { it <= ' ' }
            mSendContent = AllCharacter.GetAllChart(allCharacter.trim { it <= ' ' })
            mDefaultShowContent = allCharacter.trim { it <= ' ' }
            di.cancel()
        }
        dialog.setNegativeButton(
            ResourceUtils.getString(
                myContext, "gs_cancel"
            )
        ) { di, i -> di.cancel() }
        dialog.create().show()
    }

    private fun getAllChar(): String {
        var content = ""
        // Joins in check order rather than list order, so checking "B" and then "A" yields "B A".
        for (i in mSelectedList.indices) {
            content = content + mSelectedList[i] + " "
        }
        return content.trim { it <= ' ' }
    }

    // Checks every item already contained in the space-separated default content
    private fun setDefaultChoose(checkItems: BooleanArray): Boolean {
        // Splits on single spaces and drops trailing empty pieces, so "A B" gives ["A", "B"]; a
        // null default throws here.
        val charIteration: Iterable<String> =
            mDefaultShowContent!!.split(
                " ".toRegex()
            ).dropLastWhile { it.isEmpty() }
        for (s in charIteration.toMutableList().toTypedArray()) {
            for (i in mArrayList.indices) {
                val str = mArrayList[i][BaseUIConstant.showContent].toString()
                if (s == str) {
                    checkItems[i] = true
                    mSelectedList.add(str)
                }
            }
        }
        return false
    }

    private fun setListener() {
        mButton.setOnClickListener {
            // Clearing first matters because setDefaultChoose re-adds every pre-checked label, and
            // without it entries would pile up across openings.
            mSelectedList.clear()
            SetDialog()
        }
    }

    override fun getView(): View = mButton

    override fun show() {
        mButton.text = mDefaultShowContent
        setListener()
    }

}
