/*
 * Defines the charge-state read command: init takes its display name from the gs_read_charge
 * resource key, and the M300 and M500 hooks assign identical query text, so both models receive
 * the same request.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the charge state of the currently connected scanner.
 */
class ReadChargeState(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_charge")
    }

    override fun initM300() {
        commandText = "{G2108?}"
    }

    override fun initM500() {
        commandText = "{G2108?}"
    }
}
