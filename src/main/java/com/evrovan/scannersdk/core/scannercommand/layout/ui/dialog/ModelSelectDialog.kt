/*
 * Lets the user pick the scanner model from a single-choice list with the stored model
 * preselected. Tapping an item saves that item's index through ScannerModelData and closes the
 * dialog at once, without a confirm button.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * 扫描器型号选择对话框
 */
internal class ModelSelectDialog(context: Context) : BaseDialog(context) {
    init {
        initDialog()
    }

    override fun setBuilder(builder: AlertDialog.Builder) {
        val model = ScannerModelData.getModel(mContext)
        builder.setTitle(ResourceUtils.getString(mContext, "gs_select_model"))
        builder.setSingleChoiceItems(
            ScannerModelData.getAllModel(), model
        ) { di, i ->
            ScannerModelData.saveModel(mContext, i)
            di.cancel()
        }
    }
}
