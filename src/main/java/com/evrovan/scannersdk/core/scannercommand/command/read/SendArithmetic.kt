/*
 * Defines a command whose text is computed rather than fixed, with its display name taken from the
 * gs_cipher resource key.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.encrypt.RegisterArithmetic
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * Sends the arithmetic to the scanner.
 */
class SendArithmetic(context: Context) : ScannerReadCommand(context) {
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_cipher")
    }

    override fun initM300() {
        // A new RegisterArithmetic is built on every call and its SentString result becomes the
        // command text; initM500 repeats the same construction, so both models send whatever it
        // produces at that moment.
        commandText = RegisterArithmetic(mContext).SentString()
    }

    override fun initM500() {
        commandText = RegisterArithmetic(mContext).SentString()
    }
}
