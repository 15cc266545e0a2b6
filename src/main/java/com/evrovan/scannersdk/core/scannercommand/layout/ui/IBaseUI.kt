/*
 * A control supplies its view, its output string, a show step and default setters.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.view.View

/**
 *  基础UI接口
 *
 */
interface IBaseUI {
    fun show()
    fun getContent(): String
    fun getView(): View
    fun setDefaultShowContent(showContent: String)
    fun setDefaultSendContent(sendContent: String)
}
