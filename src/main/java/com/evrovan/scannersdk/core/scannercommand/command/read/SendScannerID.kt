/*
 * Defines the scanner-ID read command: init resolves its display name from the gs_hardware_id
 * resource key, and the M300 and M500 hooks both assign the same fixed command text.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the scanner ID of the scanner.
 */
class SendScannerID(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_hardware_id")
    }

    override fun initM300() {
        commandText = "{G1065}"
    }

    override fun initM500() {
        commandText = "{G1065}"
    }
}
