/*
 * Defines the serial-number read command: init resolves its display name from the
 * gs_read_serial_number key, while initM300 and initM500 assign identical command text, so both
 * models receive the same request.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the serial number of the connected scanner.
 */
class ReadSerialNumber(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_serial_number")
    }

    override fun initM300() {
        commandText = "{G2116}"
    }

    override fun initM500() {
        commandText = "{G2116}"
    }
}
