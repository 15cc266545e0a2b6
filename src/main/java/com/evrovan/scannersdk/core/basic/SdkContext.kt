/*
 * Holds SDK-wide settings plus the logger and preferences handle that initSdk assigns; appPrefs
 * stays null and isInitialized stays false until initSdk runs.
 */
package com.evrovan.scannersdk.core.basic

import android.content.Context
import android.content.SharedPreferences

import com.evrovan.scannersdk.core.basic.interfaces.ILogger

/**
 * SDK 初始化赋值
 */
object SdkContext {

    var logger: ILogger? = null
    var appPrefs: SharedPreferences? = null
    var isInitialized: Boolean = false

    var performInsecureSppConnection: Boolean = false
    // 显示正在发送指令的遮罩
    var isShowCommandSendingMask: Boolean = true
    // 显示指令无响应消息
    var isShowCommandNoResponseMsg: Boolean = true
    // 指令响应超时时长
    var commandResponseTimeout: Long = 3000L

    fun initSdk(context: Context, scannerLogger: ILogger? = null) {
        // The application context is used, so the stored preferences are not tied to the context
        // object the caller passed in.
        appPrefs = context.applicationContext.getSharedPreferences("EvroVanSDK$", Context.MODE_PRIVATE)
        this.logger = scannerLogger
        isInitialized = true
    }

}
