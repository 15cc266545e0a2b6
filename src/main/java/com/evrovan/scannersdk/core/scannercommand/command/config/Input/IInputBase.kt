package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * The common contract for a config input, shared by the layout that edits it and the code that
 * sends it to the scanner.
 */
interface IInputBase {
    /// 当前 layout 布局类型
    public val inputUI: Int

    /// 当前 input 发送到条码机的内容
    public val sendContent: String

    /// 当前 input 布局中展示的内容
    public val showContent: String

    /**
     * The description of the command that this input configures.
     */
    public val configDescription: String

    // 设置到设备中的正文
    fun sendContent(value: String)
}
