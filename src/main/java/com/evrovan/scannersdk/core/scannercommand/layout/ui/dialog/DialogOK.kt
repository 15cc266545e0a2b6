/*
 * Shows a message with a single OK button. Pressing it runs the optional DialogCall with the
 * dialog's context, if one was given, and then closes the dialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.evrovan.scannersdk.support.utils.ResourceUtils
import com.evrovan.scannersdk.support.widgets.DialogCall

internal class DialogOK(
    context: Context,
    private val mMessage: String,
    private val mDialogCall: DialogCall?
) : BaseDialog(context) {

    init {
        initDialog()
    }

    override fun setBuilder(builder: AlertDialog.Builder) {
        builder.setMessage(mMessage)
        builder.setPositiveButton(ResourceUtils.getString(mContext, "gs_ok")) { di, _ ->
            mDialogCall?.start(mContext)
            di.cancel()
        }
    }


}
