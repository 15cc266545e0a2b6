/*
 * Holds the state shared by controls: the title, the value to send and the default shown value,
 * with setters that only store them.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

/**
 *  所有UI的基类
 *
 */
abstract class BaseUI(protected var myContext: Context) : IBaseUI {

    protected var mTitle: String? = null

    //   输入输出缓存容器
    protected var mSendContent: String = ""
    //   默认显示值
    protected var mDefaultShowContent: String? = null


    /**
     * Returns the stored send value, unless a subclass such as MyEditText overrides it to read its
     * widget.
     */
    override fun getContent(): String {
        return mSendContent
    }

    /**
     * 基础.设置初始输出值
     */
    override fun setDefaultSendContent(sendContent: String) {
        this.mSendContent = sendContent
    }

    /**
     * 基础.设置默认显示值
     */
    override fun setDefaultShowContent(showContent: String) {
        this.mDefaultShowContent = showContent
    }

    /**
     * 基础.设置标题
     */
    fun setMyTitle(title: String) {
        this.mTitle = title
    }
}
