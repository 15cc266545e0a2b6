/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//关闭连续读码模式1009
class SendCloseRead (
    context: Context
) : ScannerCommand(context){

    companion object{
        /**
         * A bare code without the {G1026} suffix that the setting commands append.
         */
        val Command = "{G1009}"
    }

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_close_read")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

}
