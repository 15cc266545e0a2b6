/*
 * Defines a scanner command labelled from the "gs_start_scan" string resource, sending the command
 * text "{a}" on both M300 and M500.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendStartScaner(context: Context) : ScannerCommand(context) {

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_start_scan")
    }

    override fun initM300() {
        commandText = "{a}"
    }

    /**
     * Matches the M300 text, so both models get the same command string.
     */
    override fun initM500() {
        commandText = "{a}"
    }
}
