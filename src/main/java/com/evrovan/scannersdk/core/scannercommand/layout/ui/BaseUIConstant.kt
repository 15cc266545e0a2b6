package com.evrovan.scannersdk.core.scannercommand.layout.ui

/**
 *  界面类型常量
 *
 */
object BaseUIConstant {
    //默认发送值
    val sendContent = 0
    //默认显示值
    val showContent = 1
    //单选框,下拉框
    val spinner = 1
    /**
     * spinner shares 1 with showContent, and toggleButton shares 0 with sendContent, so these
     * values are unique only within their own group.
     */
    val toggleButton = 0
    //编辑框
    val editText = 3
    //多选框
    val multipleChoice = 4
    //单选框
    val singleChoice = 5
    //单选多选
    val multipleSingleChoice = 6
}
