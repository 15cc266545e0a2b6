/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//开启扫描
class SendStartScanner (
    context: Context
) : ScannerCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_start_scan")
    }

    override fun initM300() {
        // A short braced letter code, not a G-number; initM500 repeats it.
        commandText = "{a}"
    }

    override fun initM500() {
        commandText = "{a}"
    }

}
