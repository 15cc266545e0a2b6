/*
 * Builds a dialog for one scanner command, with one label and one input control for each entry in
 * the command's sendConfig, the control type chosen by the entry's inputUI value. Each control is
 * appended to mUIList in the same order as sendConfig while the builder is filled. On submit,
 * sendCommand writes every control's content back into the matching config entry by index. It then
 * reads the command text and sends it over the connection session.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseChooseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.IBaseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleSingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySpinner
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyToggleButton
import com.evrovan.scannersdk.support.utils.ResourceUtils

internal class ConfigDialog(
    context: Context,
    private val mConnectionSession: IConnectSession,
    private val mCommand: ScannerCommand
) : BaseDialog(context) {


    /**
     * Index i always pairs with sendConfig[i], because setBuilder adds one control per entry in
     * loop order, and sendCommand depends on that pairing.
     */
    private val mUIList = ArrayList<IBaseUI>()


    init {
        // Kotlin runs property initializers and init blocks in source order, so mUIList already
        // exists here before any control can be added to it.
        initDialog()
    }

    override fun setBuilder(builder: AlertDialog.Builder) {
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setTitle(mCommand.displayName)
        // A ScrollView takes a single child, so all labels and controls go into one vertical
        // LinearLayout that scrolls when there are many entries.
        val view = ScrollView(mContext)
        val layout = LinearLayout(mContext)
        layout.orientation = LinearLayout.VERTICAL
        view.addView(layout)
        // An empty sendConfig leaves only the title and the two buttons.
        for (base in mCommand.sendConfig) {
            val label = TextView(mContext)
            label.text = base.configDescription
            val ui = configUI(base)
            layout.addView(label)
            layout.addView(ui.getView())
            mUIList.add(ui)
        }
        builder.setView(view)
        // Submit copies the control values into the command and sends it before closing; cancel
        // closes without changing the command.
        builder.setPositiveButton(ResourceUtils.getString(mContext, "gs_submit")) { di, _ ->
            sendCommand(mCommand)
            di.cancel()
        }
        builder.setNegativeButton(ResourceUtils.getString(mContext, "gs_cancel")) { di, _ ->
            di.cancel()
        }
    }

    /**
     * 根据配置项的输入类型创建对应的界面控件
     */
    private fun configUI(base: IInputBase): IBaseUI {
        // Picks the control by comparing inputUI against each BaseUIConstant kind in turn.
        val ui: IBaseUI?
        val inputUI: Int = base.inputUI
        if (inputUI == BaseUIConstant.toggleButton) {
            ui = MyToggleButton(mContext)


        } else if (inputUI == BaseUIConstant.spinner) {
            ui = MySpinner(mContext)
        } else if (inputUI == BaseUIConstant.editText) {
            // Edit-text entries are cast to InputEditText so their key listener and text watcher
            // can be attached to the MyEditText.
            val text = base as? InputEditText
            ui = MyEditText(mContext)
            ui.setEnterType(text!!.keyListener!!, text.textWatcher!!)
        } else if (inputUI == BaseUIConstant.multipleChoice) {
            ui = MyMultipleChoice(mContext)


        } else if (inputUI == BaseUIConstant.singleChoice) {
            ui = MySingleChoice(mContext)

        } else if (inputUI == BaseUIConstant.multipleSingleChoice) {
            ui = MyMultipleSingleChoice(mContext)
        } else ui = null
        // Every control starts from the entry's current send and show content.
        ui!!.setDefaultSendContent(base.sendContent)
        ui.setDefaultShowContent(base.showContent)
        // Only choice-based controls that come from an IInputChoose entry also receive the list of
        // options to show.
        if (ui is BaseChooseUI) {
            if (base is IInputChoose) {
                ui.setDefaultChooseData(base.showArrayList())
            }
        }
        // Called after all defaults are set, so the control displays them.
        ui.show()
        return ui
    }

    private fun sendCommand(command: ScannerCommand) {
        val size = mUIList.size
        // Walks mUIList by index and hands each control's content to the config entry at the same
        // position.
        for (i in 0 until size) {
            command.sendConfig[i].sendContent(mUIList[i].getContent())
        }
        // Read only after every entry has received its content.
        val commandText = command.commandText
        mConnectionSession.sendData(commandText)
    }
}
