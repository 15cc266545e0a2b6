package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * The host will send this command to determine if the upload battery level feature is set on the
 * connected device.
 */
class ReadUploadBattery(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_upload_battery")
    }

    /**
     * The trailing "?" makes this a query of the setting rather than a change to it.
     */
    override fun initM300() {
        commandText = "{G2110?}"
    }

    /**
     * This must match the M300 query so that both models report the setting the same way.
     */
    override fun initM500() {
        commandText = "{G2110?}"
    }
}
