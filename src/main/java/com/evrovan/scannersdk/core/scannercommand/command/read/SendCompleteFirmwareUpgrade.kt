/*
 * Defines the command that marks the firmware upload as finished; its text sits in the companion
 * object so it can be read without an instance, and both model hooks copy that value into
 * commandText.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Tells the scanner that the firmware upgrade data has been sent completely.
 */
class SendCompleteFirmwareUpgrade(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        // Uses the same display-name key as SendStartFirmwareUpgrade, so changing that resource
        // string renames both commands.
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
         * Read-only view of commandString; nothing in this class reassigns the backing var, so it
         * stays {G2001}.
         */
        val command: String
            get() = commandString

        private var commandString = "{G2001}"
    }
}
