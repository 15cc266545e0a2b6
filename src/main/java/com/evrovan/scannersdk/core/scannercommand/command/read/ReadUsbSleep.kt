package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * The host will send this command to determine if the USBSleep feature is set on the currently
 * connected device.
 */
class ReadUsbSleep(context: Context) : ScannerReadCommand(context) {
    /**
     * This is the only lookup here that passes a fallback, so the label stays "Read USB Sleep"
     * when the resource is missing.
     */
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_read_usb_sleep", "Read USB Sleep")
    }

    override fun initM300() {
        commandText = "{G2109?}"
    }

    /**
     * The M500 sends the same "?" query as the M300.
     */
    override fun initM500() {
        commandText = "{G2109?}"
    }
}
