/*
 * Input item that adds a list of option rows, returned by showArrayList, on top of InputBase's
 * send and show content; each constructor passes its shared fields to InputBase and then stores
 * the rows.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

open class InputChoose : InputBase, IInputChoose {

    /**
     * Leaves the rows unset, so a subclass must assign mArrayList before showArrayList is called,
     * or the lateinit access throws.
     */
    constructor(sendContent: String, configDescribing: String) : super(sendContent, configDescribing)

    constructor(sendContent: String, configDescribing: String, arrayList: ArrayList<ArrayList<String>>) : super(sendContent, configDescribing) {
        mArrayList = arrayList
    }

    constructor(sendContent: String, configDescribing: String, showContent: String, arrayList: ArrayList<ArrayList<String>>) : super(sendContent, configDescribing, showContent) {
        mArrayList = arrayList
    }

    constructor(sendContent: String, configDescribing: String, inputUI: Int, showContent: String, arrayList: ArrayList<ArrayList<String>>) : super(sendContent, configDescribing, inputUI, showContent) {
        mArrayList = arrayList
    }

    override fun showArrayList(): ArrayList<ArrayList<String>> {
        return mArrayList
    }

    // =================================================
    protected lateinit var mArrayList: ArrayList<ArrayList<String>>
}
