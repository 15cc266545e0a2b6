/*
 * Shows a titled single-choice dialog that lists every command in the command group and sends the
 * picked one to the scanner. showListDialog loads the group's commands before the dialog is built,
 * because the dialog sizes and fills its items from commandList. Picking an item starts
 * SendCommandTask. That task sends a wake-up command on a background thread and waits 200 ms, then
 * passes the command to the inherited sendCommand on the main thread. connectSession must be
 * assigned before a choice is made.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

/**
 *  发送给集合中的一个命令
 *
 */
class CommandListSender(context: Context, commandController: CommandController, commandType: Int) : CommandSender(context, commandController, commandType) {
    /**
     * 标题名
     */
    var listName: String? = null
    /* 选择框选项是否附带命令代码 */
    var isShowCommand: Boolean = false

    fun showListDialog() {
        // The loading must come first, because setBuilder reads commandList to size and fill the
        // item array.
        mCommandGroup!!.addAllCommands()
        buildSelectDialog()
    }

    /**
     * 生成列表选择框,点击某项之后进行相关操控
     */
    private fun buildSelectDialog() {
        //编写命令选择对话框
        val dialog = object : BaseDialog(mContext) {
            override fun setBuilder(builder: AlertDialog.Builder) {
                val arrays = arrayOfNulls<CharSequence>(mCommandGroup!!.commandList.size)
                for (i in arrays.indices) {
                    arrays[i] = mCommandGroup!!.commandList[i].displayName
                    if (isShowCommand)
                        // The name and the command text are joined with no separator, so name
                        // "Beep" with text "X1" shows as "BeepX1".
                        arrays[i] = arrays[i].toString() + mCommandGroup!!.commandList[i].commandText
                }
                builder.setTitle(listName)
                // A checked index of -1 leaves nothing preselected, and index i maps straight to
                // commandList[i] because the labels were built in the same order.
                builder.setSingleChoiceItems(arrays, -1) { di, i ->
                    val task = SendCommandTask()
                    task.execute(mCommandGroup!!.commandList[i])
                    // The dialog closes after each pick, so each opening sends at most one
                    // command.
                    di.cancel()
                }
            }
        }
        dialog.initDialog()
        dialog.show()
    }

    /**
     * 先唤醒扫描器,再在主线程发送所选命令
     */
    inner class SendCommandTask : AsyncTask<ScannerCommand, Int, ScannerCommand>() {

        override fun doInBackground(vararg commands: ScannerCommand): ScannerCommand? {

            // The wake-up and the 200 ms pause run here, off the main thread, before the chosen
            // command is sent.
            connectSession!!.sendData(SendWakeUp.Command)
            Thread.sleep(200)

            // Only the first argument is used, and execute always passes exactly one command.
            return commands[0]
        }

        override fun onPostExecute(command: ScannerCommand) {
            sendCommand(command)
        }
    }

}
