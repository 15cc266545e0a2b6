/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//出厂默认设置
class SendDefaultSetting (
    context: Context
) : ScannerCommand(context){

    companion object{
        /**
         * Kept on the companion, so the string can be read without building a command.
         */
        val Command = "{G1248}{G1026}"
    }

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_Resume_DefaultSetting")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

}
