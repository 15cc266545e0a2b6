/*
 * Offers two character actions in a list dialog: deleting a character, or typing an ASCII code
 * into a second dialog, which passes the character and its code to the listener. The list is built
 * in init, so after construction only show() is needed. The listener is read when a row is
 * clicked, so it can be set after construction.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class CharLongClickDialog(context: Context) : BaseDialog(context) {
    private var myCharLongClickListener: CharLongClickListener? = null
    override fun setBuilder(builder: AlertDialog.Builder) {
        val array = arrayOf(
            ResourceUtils.getString(mContext, "gs_delete_character"),
            ResourceUtils.getString(mContext, "gs_userdefined_character")
        )
        builder.setTitle(ResourceUtils.getString(mContext, "gs_character_settings"))
        // which is the tapped row: 0 means delete and 1 opens the custom-character dialog.
        // Choosing a row also closes the list.
        builder.setItems(array, DialogInterface.OnClickListener { _, which ->
            when (which) {
                0 -> {
                    if (myCharLongClickListener != null) {
                        myCharLongClickListener!!.DeleteChar()
                    }
                }
                // A new inner dialog is made each time row 1 is picked, so the input field starts
                // empty.
                1 -> object : BaseDialog(mContext) {
                    override fun setBuilder(builder: AlertDialog.Builder) {
                        builder.setTitle(ResourceUtils.getString(mContext, "gs_character_ascii"))
                        val txtOutAscii = EditText(mContext)
                        txtOutAscii.keyListener = NumberKey0_9()
                        // Input goes through NumberKey0_9 keys and a TextIntegerRange watcher with
                        // bounds 0 and 127, the ASCII range.
                        txtOutAscii.addTextChangedListener(TextIntegerRange(txtOutAscii, 0, 127))
                        builder.setView(txtOutAscii)
                        builder.setPositiveButton(
                            ResourceUtils.getString(mContext, "gs_submit"),
                            DialogInterface.OnClickListener { di, _ ->
                                val num = txtOutAscii.text.toString()
                                var asciiCode = 0
                                // An empty field submits code 0. For example, typing 65 gives
                                // asciiCode 65 and the one-character string "A".
                                if ("" != num) {
                                    asciiCode = Integer.valueOf(num)
                                }
                                if (myCharLongClickListener != null) {
                                    myCharLongClickListener!!.GetValue(String(charArrayOf(asciiCode.toChar())), asciiCode)
                                }
                                di.cancel()
                            })
                        builder.setNegativeButton(ResourceUtils.getString(mContext, "gs_cancel"),
                            DialogInterface.OnClickListener { di, _ -> di.cancel() })
                    }
                }.apply {
                    initDialog()
                    show()
                }
            }
        })
    }

    fun setCharLongClickListener(myCharLongClickListener: CharLongClickListener) {
        this.myCharLongClickListener = myCharLongClickListener
    }

    init {
        initDialog()
    }
}
