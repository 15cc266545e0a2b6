/*
 * Defines the command that begins a firmware upgrade, exposing its text through the companion
 * object so it can be read without an instance, while both model hooks copy that value into
 * commandText.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * This command starts the firmware upgrade process.
 */
class SendStartFirmwareUpgrade(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_start_firmware_upgrade")
    }

    override fun initM300() {
        commandText = command
    }

    override fun initM500() {
        commandText = command
    }

    companion object {
        /**
         * Read-only accessor over the private commandString; since nothing in this class reassigns
         * it, callers always get {G2000}.
         */
        val command: String
            get() = commandString

        private var commandString = "{G2000}"
    }
}
