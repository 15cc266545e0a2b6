/*
 * Sends scanner commands by id range, either to a list dialog or to a sender. For read and config
 * commands it also gathers the scanner's reply and enforces a response timeout.
 * startCommandListeners registers a listener on the session's data process unit. Each listener
 * stores the chunk in the shared flags and posts it as a Message to a myHandler. That handler
 * joins chunks until a terminator, then reports a read reply, or fills a config command and shows
 * a ConfigDialog. A one-shot Timer checks the shared flags and either ends a read reply or reports
 * no response, and every path ends in stopCommandListeners.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnConfigDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandListSender
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandSender
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.ConfigDialog
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.DialogOK
import com.evrovan.scannersdk.support.utils.ResourceUtils
import com.evrovan.scannersdk.support.utils.SDKUIUtils
import com.evrovan.scannersdk.support.widgets.DialogCall
import java.util.Timer
import java.util.TimerTask

/**
 * 指令交互流程
 * 1.CommandController.sendCommand() shows a command list, or makes a new CommandSender to send the command
 * 2.CommandController.startCommandListeners chooses a handler by command type, then registers ConnectSession's command callback
 *
 */
class CommandController(private val mConnectSession: IConnectSession) {

    /**
     * Used as Message.what, so handleMessage knows which joining rules apply; mode 0 is left for
     * command types that register no listener.
     */
    private val COMMAND_LISTENING_MODE_READ = 10
    private val COMMAND_LISTENING_MODE_CONFIG = 20

    private val TAG = "GS-CommandController"

    /**
     * One-shot response timer; sendCommand cancels and drops it, so a timeout left from an earlier
     * command cannot fire into a new one.
     */
    private var commandTimer: Timer? = null
    protected var mCommandProgressDialog: ProgressDialog? = null

    /**
     * Holds the last raw chunk from a listener, not the joined reply; only sendCommand clears it,
     * and the timeout check treats empty as no response.
     */
    protected var mCommandFeedback = ""

    /**
     * Set by myHandler when a terminator chunk arrives; while it stays false, the timer takes the
     * no-response path.
     */
    protected var mIsCommandFinish = false

    /**
     * Set by either listener on any chunk and reset by each startCommandListeners; the timer reads
     * it only in read mode.
     */
    protected var hasDataReturn = false

    //指令展示列表
    private fun showCommandList(context: Context, commandType: Int, listName: String, isShowCommand: Boolean) {
        val frame = CommandListSender(context, this, commandType).apply {
            connectSession = mConnectSession
            this.listName = listName
            this.isShowCommand = isShowCommand
        }
        frame.showListDialog()
    }

    fun sendCommand(context: Context, commandId: Int, listName: String = "", isShowCommand: Boolean = false) {
        mCommandFeedback = ""
        mIsCommandFinish = false
        if (null != commandTimer) {
            commandTimer?.cancel()
            commandTimer = null
        }

        // Ids 0 to 9 open a list, 11 to 100 are function commands, 101 to 1000 are read commands
        // and 1001 to 10000 are config commands. Id 10, negative ids and ids above 10000 go to the
        // else branch with type -1; for example, 500 is sent as a read command.
        if (0 <= commandId && 9 >= commandId) {
            showCommandList(context, commandId, listName, isShowCommand)
        } else {
            when {
                11 <= commandId && 100 >= commandId -> CommandSender(context, this, SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION).apply {
                    connectSession = mConnectSession
                }.sendCommand(commandId)
                101 <= commandId && 1000 >= commandId -> CommandSender(context, this, SdkConstants.SCANNER_COMMAND_TYPE_READ).apply {
                    connectSession = mConnectSession
                }.sendCommand(commandId)
                1001 <= commandId && 10000 >= commandId -> CommandSender(context, this, SdkConstants.SCANNER_COMMAND_TYPE_CONFIG).apply {
                    connectSession = mConnectSession
                }.sendCommand(commandId)
                else -> CommandSender(context, this, -1).apply {
                    connectSession = mConnectSession
                }.sendCommand(commandId)
            }
        }
    }

    private fun showCommandProcessDialog(context: Context) {
        mCommandProgressDialog = ProgressDialog(context).apply {
            setMessage(ResourceUtils.getString(context, "gs_reading_scanner"))
            val window = this.window
            window!!.setType(SDKUIUtils.dialogType)
            this.show()
        }
    }

    /**
     * Fires once after SdkContext.commandResponseTimeout milliseconds; the Timer is made again
     * only if sendCommand dropped it.
     */
    private fun startCommandCheckTimer(context: Context, handler: Handler?, commandListeningMode: Int) {
        if (commandTimer == null) {
            commandTimer = Timer()
        }
        commandTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Data has arrived, but there may be no terminator yet, so posting "\n" makes
                // handleMessage end the reply with what it has; for example, the chunks "12" and
                // "34" are reported as "1234\r\n".
                if (hasDataReturn && commandListeningMode == COMMAND_LISTENING_MODE_READ) {
                    if (handler != null) {
                        val msg = handler.obtainMessage(commandListeningMode, "\n")
                        msg.sendToTarget()
                        stopCommandListeners()
                    } else {
                        throw NullPointerException()
                    }
                } else if ("" == mCommandFeedback || !mIsCommandFinish) {
                    if (SdkContext.isShowCommandNoResponseMsg) {
                        // This runs on the Timer thread, which has no Looper. Showing a dialog
                        // needs one, so Looper.prepare and loop are used. loop() blocks this timer
                        // thread until OK ends it, and onCommandNoResponse below runs only then.
                        Looper.prepare()
                        val message = ResourceUtils.getString(context, "gs_read_command_response_timeout") ?: throw NullPointerException()
                        val dialogOK = DialogOK(context, message, object : DialogCall {
                            override fun start(context: Context) = Looper.myLooper()!!.quit()
                        })
                        dialogOK.show()
                        stopCommandListeners()
                        Looper.loop()
                    } else {
                        stopCommandListeners()
                    }
                    // Runs after OK ends the loop, or straight after stopping, and reports an
                    // empty response.
                    mConnectSession.commController.onCommandNoResponse("")
                }
            }
        }, SdkContext.commandResponseTimeout)
    }

    //只处理返回指令的
    fun startCommandListeners(context: Context, command: ScannerCommand, commandType: Int) {
        hasDataReturn = false
        var handler: Handler? = null
        var commandListeningMode = 0

        if (SdkContext.isShowCommandSendingMask) {
            showCommandProcessDialog(context)
        }
        when (commandType) {
            SdkConstants.SCANNER_COMMAND_TYPE_CONFIG -> {
                // Handler() binds to the Looper of the calling thread, so this must be called on a
                // thread that has one; messages are then handled on that thread.
                handler = myHandler(context, command)
                commandListeningMode = COMMAND_LISTENING_MODE_CONFIG
                //注册接口，接收数据
                mConnectSession.commController.dataProcessUnit.onConfigListener = object : OnConfigDataListener {
                    override fun ConfigData(data: String) {
                        mCommandFeedback = data
                        hasDataReturn = true
                        // The chunk is passed as a Message, so the joining runs on the handler's
                        // thread and not on the listener's caller.
                        val msg = handler?.obtainMessage(COMMAND_LISTENING_MODE_CONFIG, data) ?: throw NullPointerException()
                        msg.sendToTarget()
                    }
                }
            }
            SdkConstants.SCANNER_COMMAND_TYPE_READ -> {
                handler = myHandler(context, command)
                commandListeningMode = COMMAND_LISTENING_MODE_READ
                //注册接口，接收数据
                mConnectSession.commController.dataProcessUnit.onReadListener = object : OnReadDataListener {
                    override fun Read(data: String) {
                        mCommandFeedback = data
                        hasDataReturn = true
                        val msg = handler?.obtainMessage(COMMAND_LISTENING_MODE_READ, data) ?: throw NullPointerException()
                        msg.sendToTarget()
                    }
                }
            }
        }
        // For any other command type, the handler stays null and the mode is 0, so the timer can
        // only take the timeout path.
        startCommandCheckTimer(context, handler, commandListeningMode)
    }

    /**
     * May run several times for one command: from the handler, from endTimer and from the timer.
     * Each call sends SendOpenRead.Command again.
     */
    fun stopCommandListeners() {
        mConnectSession.commController.dataProcessUnit.onConfigListener = null
        mConnectSession.commController.dataProcessUnit.onReadListener = null
        //打开读码
        mConnectSession.sendData(SendOpenRead.Command)
        if (null != mCommandProgressDialog) {
            if (mCommandProgressDialog?.isShowing!!) {
                mCommandProgressDialog?.cancel()
            }
        }
    }

    /**
     * A new instance is made for each startCommandListeners call, so its buffer holds only this
     * command's reply. isStopFlagReceived lets only the first read terminator report a reply.
     */
    inner class myHandler(private val myContext: Context, private val command: ScannerCommand) : Handler() {
        private val mStringBuilder: StringBuilder
        var isStopFlagReceived = false

        init {
            mStringBuilder = StringBuilder()
        }

        override fun handleMessage(msg: Message) {
            val commandType = msg.what
            val returnData = msg.obj.toString()
            if (commandType == COMMAND_LISTENING_MODE_READ) {

                // Groups as: first char is CR or LF, or (length over 1 and ends in CR), or ends in
                // LF.
                if (returnData[0] == '\n' || returnData[0] == '\r' || returnData.length > 1 && returnData.endsWith("\r") || returnData.endsWith("\n")) {
                    Log.d(TAG, "sendCommand sendCommand data-1")
                    // A one-char terminator, such as the timer's "\n", adds nothing; "AB\r\n" adds
                    // "AB", and "AB\r" adds "AB".
                    if (returnData.length > 1) {
                        Log.d(TAG, "Received data:$returnData  Stop flag:" + returnData[0].toInt())
                        if (returnData.endsWith("\r\n")) {
                            mStringBuilder.append(returnData.subSequence(0, returnData.length - 2))
                        } else {
                            mStringBuilder.append(returnData.subSequence(0, returnData.length - 1))
                        }
                    }
                    if (!isStopFlagReceived) {
                        // The reply is always reported with "\r\n" added, even when the buffer is
                        // empty.
                        mConnectSession.commController.onCommandResponse(command.displayName, mStringBuilder.toString() + "\r\n")
                        stopCommandListeners()
                    }
                    isStopFlagReceived = true
                    mIsCommandFinish = true
                } else {
                    Log.d(TAG, "Received data:$returnData Char:" + returnData[0].toInt())
                    mStringBuilder.append(returnData)
                }
            } else if (commandType == COMMAND_LISTENING_MODE_CONFIG) {
                //判断是否为指令数据
                if (returnData.endsWith("}") || returnData.endsWith("}\n") || returnData.endsWith("}\r\n")) {
                    mStringBuilder.append(returnData)
                    if (returnData.endsWith("\r\n")) {
                        // Deletes the brace together with its line ending; for example, the chunks
                        // "{a:1," and "b:2}\r\n" give "a:1,b:2".
                        mStringBuilder.delete(mStringBuilder.length - 3, mStringBuilder.length)
                    } else if (returnData.endsWith("\n")) {
                        mStringBuilder.delete(mStringBuilder.length - 2, mStringBuilder.length)
                    } else if (returnData.endsWith("}")) {
                        mStringBuilder.delete(mStringBuilder.length - 1, mStringBuilder.length)
                    }
                    Log.d(TAG, "Received config data: " + mStringBuilder.toString())
                    isStopFlagReceived = true
                    mIsCommandFinish = true
                    (command as ScannerConfigCommand).configCommandInputs(mStringBuilder.toString())
                    ConfigDialog(myContext, mConnectSession, command).apply {
                        this.show()
                    }
                    // Leaves the listeners up for 200 ms, so that a line ending sent apart from
                    // the brace can still come in.
                    endTimer()
                } else {
                    Log.d(TAG, "Received data:$returnData Char:" + returnData[0].toInt())
                    // Only a "{" at the very start of the reply is dropped; later braces stay in
                    // the text.
                    if (mStringBuilder.length == 0 && returnData.startsWith("{")) {
                        mStringBuilder.append(returnData.substring(1))
                    } else {
                        mStringBuilder.append(returnData)
                    }
                }
                // When the closing chunk or a late chunk ends in LF, listening stops at once;
                // endTimer will stop it again and clear the flag.
                if (isStopFlagReceived && returnData.endsWith("\n")) {
                    isStopFlagReceived = false
                    stopCommandListeners()
                }
            }
        }


        /**
         * Uses its own Timer, separate from commandTimer, and cancels it after one run.
         */
        private fun endTimer() {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isStopFlagReceived = false
                    //关闭指令监听
                    stopCommandListeners()
                    timer.cancel()
                }
            }, 200L)
        }
    }


}
