/*
 * Builds a command to send by filling the slash-separated slots of a template from an ordered list
 * of inputs. Subclasses set the template and a read query in their model hooks.
 * configCommandInputs then turns a read reply into inputs added through addCommandInput. The
 * commandText getter joins each input's sendContent into the template, with slots following the
 * order in which the inputs were added.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose

abstract class ScannerConfigCommand : ScannerCommand {

    constructor(context: Context) : super(context)

    protected var mReadConfigCommend: String? = null

    abstract fun configCommandInputs(configString: String)


    override var commandText: String
        get() {
            // Example: "{G2043//}{G1026}" splits into "{G2043", "" and "}{G1026}". Inputs sending
            // 1 and X give "{G2043/1/X}{G1026}". Only the first and last pieces are used, so the
            // number of inputs, not the template's slash count, sets the slots. The last piece
            // must contain "}", or substring(-1) throws.
            var pieces = super.commandText.split("/")
            var result = pieces[0]
            for (config in super.sendConfig) {
                result += "/" + config.sendContent
            }
            //添加command的格式中其他的配置: the last piece from its "}", so a default left in the
            // template's last slot ("0}{G1026}") is not sent after the inputs.
            result += pieces.last().substring(pieces.last().indexOf("}"))
            return result
        }
        set(value) {
            // This stores the raw template, which the getter never returns unchanged.
            super.commandText = value
        }

    protected fun addCommandInput(commandInput: IInputBase) {
        // Both overloads append to the same list, so call order is slot order.
        super.sendConfig.add(commandInput)
    }

    protected fun addCommandInput(sendUnitInputChoose: IInputChoose) {
        super.sendConfig.add(sendUnitInputChoose)
    }

    /**
     * 获取用于读取配置的命令
     * */
    fun getConfigCommend(): String? {
        // This is null until a subclass's model hook sets the read query.
        return mReadConfigCommend
    }

    /**
     * Pairs are [send, show] by index. For example, show ["On","Off"] with send ["1","0"] gives
     * [["1","On"],["0","Off"]]. send needs at least as many entries as show, or indexing throws.
     */
    protected fun getArrayList(show: Array<String>, send: Array<String>): ArrayList<ArrayList<String>> {
        val result = ArrayList<ArrayList<String>>()
        for (i in show.indices) {
            val item = ArrayList<String>()
            item.add(send[i])
            item.add(show[i])
            result.add(item)
        }
        return result
    }
}
