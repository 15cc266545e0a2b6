/*
 * Defines the device-information read command: init resolves its display name from the
 * gs_read_device_info key, and initM300 and initM500 set identical command text, so editing only
 * one would make the models diverge.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Reads the device information of the connected scanner.
 */
class ReadDeviceInfo(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_device_info")
    }

    override fun initM300() {
        commandText = "{G2002}"
    }

    override fun initM500() {
        commandText = "{G2002}"
    }
}
