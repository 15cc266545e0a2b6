/*
 * Adds to BaseUI a list of string lists holding preset choice data, which setDefaultChooseData
 * replaces as a whole.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

/**
 *  所有带有选项的控件的基类
 *
 */
abstract class BaseChooseUI(context: Context) : BaseUI(context) {
    //    数据缓存容器
    protected var mArrayList = ArrayList<ArrayList<String>>()

    /**
     * 基础.设置多个一级条目初始选中值
     */
    fun setDefaultChooseData(arrayList: ArrayList<ArrayList<String>>) {
        mArrayList = arrayList
    }


}
