/*
 * Defines a fixed scanner command with no inputs: init takes the label from a string resource, and
 * both model variants send the same string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

//常规充电
class SendChargeNormal (
    context: Context
) : ScannerCommand(context){

    companion object{
        /**
         * Same G2108 code as SendChargeFast, but with 1 after the slash instead of 0.
         */
        val Command = "{G2108/1}{G1026}"
    }

    override fun init() {
        displayName = ResourceUtils.getString(mContext, "gs_charge_normal")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

}
