/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//开启连续读码模式1008
class SendOpenRead (
    context: Context
) : ScannerCommand(context){

    companion object{
        /**
         * Counterpart of the {G1009} string in SendCloseRead, with no suffix.
         */
        val Command = "{G1008}"
    }

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_open_read")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

}
