/*
 * Base for alert dialogs: a subclass fills in the builder, initDialog() creates the dialog with
 * SDKUIUtils.dialogType as its window type, and show() and close() act on it. initDialog() must
 * come first, because both use !!.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context

import com.evrovan.scannersdk.support.utils.SDKUIUtils

abstract class BaseDialog(mContext: Context) {
    private var mAlertDialog: AlertDialog? = null
    protected var mContext: Context = mContext
    protected abstract fun setBuilder(builder: AlertDialog.Builder)
    fun initDialog() {
        val dialog = AlertDialog.Builder(mContext)
        setBuilder(dialog)
        mAlertDialog = dialog.create()
        mAlertDialog!!.window!!.setType(SDKUIUtils.dialogType)
    }

    fun show() {
        if (!mAlertDialog!!.isShowing) {
            mAlertDialog!!.show()
        }
    }

    fun close() {
        mAlertDialog!!.cancel()
    }

    val alertDialog: AlertDialog?
        get() = mAlertDialog
}
