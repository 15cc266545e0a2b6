/*
 * Builds and shows the app's alert dialogs and toasts; each overload that takes a resource id
 * looks up the string and calls its text version.
 */
package com.zenvitor.firmware.support.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

object MessageBox {
    fun newAlertDialogBuilder(context: Context, title: String, message: String): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)

    /**
     * onOk runs when the warning is closed with OK.
     */
    fun showWarningMessage(context: Context, message: String, onOk: (() -> Unit)? = null) {
        // With an onOk callback the dialog cannot be dismissed by back or by a tap outside, so
        // closing it always goes through OK and runs onOk; without one it stays cancellable.
        newAlertDialogBuilder(context, context.getString(android.R.string.dialog_alert_title), message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(onOk == null)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.invoke() }
            .show()
    }

    fun showWarningMessage(context: Context, messageId: Int, onOk: (() -> Unit)? = null) {
        showWarningMessage(context, context.getString(messageId), onOk)
    }

    fun showInfoMessage(context: Context, message: String) {
        // Has no title, and OK only closes the dialog.
        AlertDialog.Builder(context).setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showInfoMessage(context: Context, messageId: Int) {
        showInfoMessage(context, context.getString(messageId))
    }

    fun showToastMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showToastMessage(context: Context, messageId: Int) {
        showToastMessage(context, context.getString(messageId))
    }

    fun showConfirmBox(
        context: Context, title: String, message: String,
        okText: String, okListener: DialogInterface.OnClickListener?,
        cancelText: String, cancelListener: DialogInterface.OnClickListener?
    ) {
        // Not cancellable, so the user must press one of the two buttons; a null listener just
        // closes the dialog.
        newAlertDialogBuilder(context, title, message)
            .setCancelable(false)
            .setPositiveButton(okText, okListener)
            .setNegativeButton(cancelText, cancelListener)
            .show()
    }
}
