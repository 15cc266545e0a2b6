/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//发送数据唤醒设备
class SendWakeUp (
    context: Context
) : ScannerCommand(context){

    companion object{
        /**
         * Places four zero characters between two {G1008} codes, the code that SendOpenRead sends
         * on its own.
         */
        val Command = "{G1008}0000{G1008}"
    }

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_wake_up")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }
}
