/*
 * Base for scanner commands. The context constructor picks a model index, then runs the subclass's
 * init() and after it initM300() or initM500(). Those hooks fill displayName, commandText and the
 * subclass's own fields.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

import com.evrovan.scannersdk.core.basic.ScannerModel
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase

abstract class ScannerCommand : IScannerCommand {
    override var displayName: String = ""
    override var commandText: String = ""
    var sendConfig = ArrayList<IInputBase>()
        protected set

    protected var mCurrentModel = 0

    protected lateinit var mContext: Context
    protected abstract fun init()
    abstract fun initM300()
    abstract fun initM500()

    /**
     * This constructor sets no context and calls no hook, so mContext stays unset and reading it
     * throws UninitializedPropertyAccessException.
     */
    constructor()
    constructor(context: Context) {
        this.mContext = context
        // The index is 1 when the result of ScannerModel.getModel contains ScannerModel.getM500(),
        // and 0 otherwise.
        mCurrentModel = if (ScannerModel.getModel(mContext).contains(ScannerModel.getM500())) 1 else 0
        // These hooks run inside the base constructor, before any subclass property initializer or
        // constructor body runs.
        this.init()
        initModel()
    }

    // 0 = M300, 1 = M500
    private fun initModel() {
        when (mCurrentModel) {
            0 -> initM300()
            1 -> initM500()
        }
    }
}
