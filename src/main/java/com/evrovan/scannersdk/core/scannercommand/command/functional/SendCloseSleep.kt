/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same literal.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//指定关闭设备休眠
class SendCloseSleep (
    context: Context
) : ScannerCommand(context){
    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_close_hibernate")
    }

    override fun initM300() {
        // The same literal is repeated in initM500, so both copies must be changed together.
        commandText = "{G2105/254}{G1026}"
    }

    override fun initM500() {
        commandText = "{G2105/254}{G1026}"
    }

}
