package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * The data transfer between the main layout and the sub layout,
 * and it stores the four most basic data content:
 1. The main layout needs to download data to the barcode scanning machine;
 2. Display specific content in cooperation with layout;
 3. The description information of the command.
 4. Label on main layout list
 *
 * @property mShowContent 在 data  中的 showContent 会根据不同功能，在不同的地方做处理。现将数据处理的部分放在这个里面，减少代码的冗余
 */
open class InputBase(sendContent: String, configDescription: String) : IInputBase {

    override val inputUI: Int
        get() = mInputUI

    override val showContent: String
        get() = mShowContent

    // =========================================
    protected var mSendContent: String = sendContent
    protected var mConfigDescribing: String = configDescription
    protected var mInputUI: Int = 0
    /**
     * This is lateinit and the primary constructor does not set it. Subclasses must assign it in
     * init, or reading showContent throws UninitializedPropertyAccessException.
     */
    protected lateinit var mShowContent: String

    /**
     * This delegates through the three-argument constructor first. inputUI is assigned after
     * mShowContent, and it stays 0 when another constructor is used.
     */
    constructor(sendContent: String, configDescribing: String, inputUI: Int, showContent: String) : this(sendContent, configDescribing, showContent) {
        mInputUI = inputUI
    }

    constructor(sendContent: String, configDescribing: String, showContent: String) : this(sendContent, configDescribing) {
        mShowContent = showContent
    }

    override val sendContent: String
        get() = mSendContent

    override val configDescription: String
        get() = mConfigDescribing

    /**
     * Only the send content can be changed after construction. showContent is not updated to
     * match.
     */
    override fun sendContent(value: String) {
        mSendContent = value
    }
}
