/*
 * Defines the model-type read command: init resolves its display name from the gs_read_model
 * resource key, and the M300 and M500 hooks each assign the same fixed command text.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the model type of the connected scanner.
 */
class ReadModel(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_model")
    }

    override fun initM300() {
        commandText = "{G2113}"
    }

    override fun initM500() {
        commandText = "{G2113}"
    }
}
