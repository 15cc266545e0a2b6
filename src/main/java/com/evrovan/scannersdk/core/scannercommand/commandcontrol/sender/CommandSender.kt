/*
 * Builds the command group for commandType when constructed and sends command text through
 * connectSession. Before a config or read command goes out, the scanner gets an
 * open-read/close-read pair, and the controller starts listeners of the matching type. A config
 * command sends its getConfigCommend() text, while any other command sends commandText unchanged.
 * connectSession must be set before any send, since every send dereferences it with !!.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.content.Context

import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.commandgroup.CommandGroup

/**
 *  命令对外接口的底层实现
 *
 */
open class CommandSender(//context对象
        protected var mContext: Context,
        //命令回复控制类
        protected var mCommandController: CommandController,
        commandType: Int) {

    //数据输出接口
    var connectSession: IConnectSession? = null

    //命令列表装载类
    protected var mCommandGroup: CommandGroup? = null

    init {

        // init runs after the constructor properties are assigned, so mContext is available to the
        // group.
        setCommandGroup(commandType)
    }

    /**
     * 设置命令组
     *
     * @param commandType 命令组类型
     */
    private fun setCommandGroup(commandType: Int) {
        mCommandGroup = CommandGroup(mContext, commandType)

    }

    /**
     * 直通原始命令发送
     */
    protected fun sendCommand(command: ScannerCommand?) {

        // A missing command, for example from a failed id lookup, is dropped silently.
        if (command == null) return
        var commandText = command.commandText
        if (command is ScannerConfigCommand) {
            sendCloseReadCommand()
            // The listeners start before the data is sent, so the controller is already listening
            // when the scanner replies.
            mCommandController.startCommandListeners(mContext, command, SdkConstants.SCANNER_COMMAND_TYPE_CONFIG)
            commandText = command.getConfigCommend()!!
        } else if (command is ScannerReadCommand) {
            sendCloseReadCommand()
            mCommandController.startCommandListeners(mContext, command, SdkConstants.SCANNER_COMMAND_TYPE_READ)
        }
        // A plain command skips the open/close prelude and is sent as it is.
        connectSession!!.sendData(commandText)

    }

    /**
     * 发送进入扫块模式后再关闭的命令,保证下一次命令可以发送
     */
    fun sendCloseReadCommand() {
        // The caller's thread is blocked for at least 250 ms in total: 200 ms after open and 50 ms
        // after close.
        connectSession!!.sendData(SendOpenRead.Command)
        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            // An interruption is only printed, and the next send still goes ahead.
            e.printStackTrace()
        }

        connectSession!!.sendData(SendCloseRead.Command)
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    fun sendCommand(commandId: Int) {
        // A null group gives null here, which the overload above ignores.
        sendCommand(mCommandGroup?.getCommand(commandId))
    }
}
