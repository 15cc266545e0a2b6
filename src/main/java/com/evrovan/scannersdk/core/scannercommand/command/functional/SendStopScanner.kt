/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//关闭扫描
class SendStopScanner (
    context: Context
) : ScannerCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_stop_scan")
    }

    override fun initM300() {
        // Pairs with the {a} sent by SendStartScanner; initM500 repeats it.
        commandText = "{c}"
    }

    override fun initM500() {
        commandText = "{c}"
    }

}
