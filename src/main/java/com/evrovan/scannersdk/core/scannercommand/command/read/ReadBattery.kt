/*
 * Defines the battery-level read command: init resolves its display name from the gs_read_battery
 * resource key, and the M300 and M500 hooks both assign the same fixed command text.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the battery level of the scanner.
 */
class ReadBattery(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_battery")
    }

    override fun initM300() {
        commandText = "{G1066}"
    }

    override fun initM500() {
        commandText = "{G1066}"
    }
}
