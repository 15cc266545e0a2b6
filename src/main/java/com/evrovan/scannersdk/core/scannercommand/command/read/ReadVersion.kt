/*
 * Defines the version read command: init resolves its display name from the gs_read_version
 * resource key, and the M300 and M500 hooks assign identical command text, so both models receive
 * the same request.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the version information of the connected scanner.
 */
class ReadVersion(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_version")
    }

    override fun initM300() {
        commandText = "{G1064}"
    }

    override fun initM500() {
        commandText = "{G1064}"
    }
}
