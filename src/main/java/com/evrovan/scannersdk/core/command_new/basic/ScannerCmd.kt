/*
 * Plain holder of one scanner command's name, text, targets and input list. The context
 * constructor also caches the current model read from ScannerModelData.
 */
package com.evrovan.scannersdk.core.command_new.basic

import android.content.Context

import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase

class ScannerCmd() {
    var name: String = ""
    var label: String = ""
    var deviceTypes: String = "Bluetooth" //  Bluetooth USB Both

    var deviceModels: String = ""

    var hasResponse: Boolean = false
    var commandText: String = ""
    var configCommandInputs: ArrayList<IInputBase> = ArrayList()
        protected set
    var showOnList: Boolean = true

    protected lateinit var mContext: Context
    protected var mCurrentModel = 0

    /**
     * The no-argument constructor leaves mContext uninitialized, so reading it afterwards throws.
     */
    constructor(context: Context) : this() {
        mContext = context
        mCurrentModel = ScannerModelData.getModel(mContext)
    }
}
