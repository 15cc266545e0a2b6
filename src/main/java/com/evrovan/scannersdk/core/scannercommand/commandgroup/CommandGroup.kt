/*
 * Builds scanner command objects, each bound to the Android Context passed in, either as a batch
 * for one command category or one at a time by numeric id. addAllCommands fills the shared
 * commandList for the category fixed at construction and, for some models, puts Bluetooth name
 * commands first. getCommand instead returns one new command and does not touch the list. Both
 * paths go through the private getCmd helpers, which create a new instance on every call and
 * append it to commandList only when asked. Nothing here clears commandList, so it holds every
 * command added by every addAllCommands call on this instance.
 */
package com.evrovan.scannersdk.core.scannercommand.commandgroup

import android.content.Context

import com.evrovan.scannersdk.core.basic.ScannerModel
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.command_new.basic.SdkScannerCommands
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.BluetoothNameHID
import com.evrovan.scannersdk.core.scannercommand.command.config.BluetoothNameSPP
import com.evrovan.scannersdk.core.scannercommand.command.config.PostambleCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.PreambleCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Codabar
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Code128
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Code39
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.Interleaved2of5
import com.evrovan.scannersdk.core.scannercommand.command.config.aCode.UPCEAN
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Buzzer
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.DecodesBeforeOutput
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.LED
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.NoDecodeTimeOut
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.NoReadOutput
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.OutputMode
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.SleepTime
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.TTR
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.TriggerMode
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.UploadBattery
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.UsbSleepTime
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Volume
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendChargeFast
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendChargeNormal
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseSleep
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendDefaultSetting
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendStartScanner
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendStopScanner
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadBattery
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadChargeState
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadDeviceInfo
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadSerialNumber
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadUploadBattery
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadUsbSleep
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadVersion
import com.evrovan.scannersdk.core.scannercommand.command.read.SendArithmetic
import com.evrovan.scannersdk.core.scannercommand.command.read.SendCompleteFirmwareUpgrade
import com.evrovan.scannersdk.core.scannercommand.command.read.SendScannerID
import com.evrovan.scannersdk.core.scannercommand.command.read.SendStartFirmwareUpgrade

import java.util.ArrayList

/**
 * Command group.
 */
class CommandGroup(private val mContext: Context, private val mCommandType: Int) {

    /**
     * Holds the commands added by addAllCommands in insertion order. It is never cleared here, so
     * a second addAllCommands call appends a second copy of each command. Because it is a public
     * var, a caller can assign another list, and later additions go into that list.
     */
    var commandList: ArrayList<ScannerCommand> = ArrayList()

    /**
     * Fills commandList for the category fixed at construction. On a model matched by the first
     * check, a config group gets the SPP and HID Bluetooth name commands followed by the twelve
     * from addConfigCommands, fourteen in all; on other models a config group gets twelve. A
     * functional group gets nine commands and a read group six. An unknown category throws after
     * the model lookup but before anything is added, because the Bluetooth step only runs for the
     * config category.
     */
    fun addAllCommands() {
        // The model is read from the Context on every call rather than cached, so the result
        // follows whatever ScannerModel reports at that moment.
        val model = ScannerModel.getModel(mContext)
        // Matching uses substring containment, so any model string that includes one of these
        // names takes this branch, not just an exact match.
        if (model.contains(ScannerModel.getM100()) || model.contains(ScannerModel.getM300()) || model.contains(ScannerModel.getM300Pro()) || model.contains(ScannerModel.getM500())) {
            // Bluetooth names are only configurable on these models
            if (mCommandType == SdkConstants.SCANNER_COMMAND_TYPE_CONFIG) {
                // Added ahead of the category commands, so when the list starts empty these two
                // sit at indexes 0 and 1.
                getCmdSPPBluetoothName(true)
                getCmdHIDBluetoothName(true)
            }
        } else if (model.contains(ScannerModel.getR1000()) || model.contains(ScannerModel.getR1000U()) || model.contains(ScannerModel.getR1001()) || model.contains(ScannerModel.getR1300()) || model.contains(ScannerModel.getR1300U()) || model.contains(ScannerModel.getX3()) || model.contains(ScannerModel.getX5())) {
        }

        // The category dispatch runs for every model, including models matched by neither branch
        // above.
        when (mCommandType) {
            SdkConstants.SCANNER_COMMAND_TYPE_CONFIG -> addConfigCommands()
            SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION -> addFunctionalCommands()
            SdkConstants.SCANNER_COMMAND_TYPE_READ -> addReadCommands()
            else -> throw Exception("Invalid Command Type $mCommandType")
        }
    }

    /**
     * Returns a newly created command for one numeric id without adding it to commandList, so
     * repeated calls with the same id give distinct instances. Example: getCommand(103) builds a
     * ReadBattery and leaves the list as it was. An id that is not listed throws a plain Exception
     * that names the id.
     */
    fun getCommand(commandId: Int): ScannerCommand {
        var scannerCommand: ScannerCommand? = null

        // Kotlin takes the first branch whose value matches. If one of the SdkScannerCommands
        // constants equals an earlier literal id, the earlier branch wins and the later one is
        // never reached.
        when (commandId) {
            // Read Commands
            110 -> {
                // Device info, USB sleep and upload battery reads (ids 110, 106 and 107) can be
                // reached only through this method, because addReadCommands does not add them.
                scannerCommand = getCmdReadDeviceInfo()
            }
            111 -> {
                scannerCommand = getCmdReadSerialNumber()
            }
            101 -> {
                scannerCommand = getCmdArithmetic()
            }
            102 -> {
                scannerCommand = getCmdScannerID()
            }
            103 -> {
                scannerCommand = getCmdReadBattery()
            }
            104 -> {
                scannerCommand = getCmdReadVersion()
            }
            105 -> {
                scannerCommand = getCmdReadCharge()
            }
            106 -> {
                scannerCommand = getCmdReadUsbSleep()
            }
            107 -> {
                scannerCommand = getCmdReadUploadBattery()
            }


            // Config Command
            1001 -> {
                // Sleep time uses a literal id while most other config commands use
                // SdkScannerCommands constants; the id passed in must equal the value exactly.
                scannerCommand = getCmdSleepTime()
            }
            1002 -> {
                scannerCommand = getCmdSPPBluetoothName()
            }
            SdkScannerCommands.SetHIDBluetoothName -> {
                scannerCommand = getCmdHIDBluetoothName()
            }
            SdkScannerCommands.SetPostambleCharacter -> {
                scannerCommand = getCmdPostambleCharacter()
            }
            SdkScannerCommands.SetPreambleCharacter -> {
                scannerCommand = getCmdPreambleCharacter()
            }
            SdkScannerCommands.SetOutputMode -> {
                scannerCommand = getCmdOutputMode()
            }
            SdkScannerCommands.SetLED -> {
                scannerCommand = getCmdLED()
            }
            SdkScannerCommands.SetBuzzer -> {
                scannerCommand = getCmdBuzzer()
            }
            SdkScannerCommands.SetNoReadOutput -> {
                scannerCommand = getCmdNoReadOutput()
            }
            SdkScannerCommands.SetTriggerMode -> {
                scannerCommand = getCmdTriggerMode()
            }
            SdkScannerCommands.SetNoDecodeTimeOut -> {
                scannerCommand = getCmdNoDecodeTimeOut()
            }
            SdkScannerCommands.SetTTR -> {
                scannerCommand = getCmdTTR()
            }
            SdkScannerCommands.SetDecodesBeforeOutput -> {
                scannerCommand = getCmdDecodesBeforeOutput()
                getCmdSetVolume()
            }

            SdkScannerCommands.SetVolume -> {
                scannerCommand = getCmdSetVolume()
            }

            // USB sleep time and upload battery settings are not part of addConfigCommands, so
            // only this method returns them.
            SdkScannerCommands.SetUSBSleepTime -> {
                scannerCommand = getCmdUsbSleepTime()
            }

            SdkScannerCommands.SetUploadBattery -> {
                scannerCommand = getCmdUploadBattery()
            }

            // Symbology Commands
            SdkScannerCommands.Code39 -> {
                // The symbology commands are returned only by getCommand; no add method places
                // them in commandList.
                scannerCommand = getCmdCode39()
            }
            SdkScannerCommands.Code128 -> {
                scannerCommand = getCmdCode128()
            }
            SdkScannerCommands.Codabar -> {
                scannerCommand = getCmdCodabar()
            }
            SdkScannerCommands.Interleaved2of5 -> {
                scannerCommand = getCmdInterleaved2of5()
            }
            SdkScannerCommands.UPCEAN -> {
                scannerCommand = getCmdUPCEAN()

            }

            // Functional Commands
            11 -> {
                // Functional ids run from 11 to 18 but are not in numeric order here, and 18 is
                // stop scan. SendWakeUp has no id in this when, so it is available only through
                // addFunctionalCommands.
                scannerCommand = getCmdSendStartScan()
            }

            18 -> {
                scannerCommand = getCmdSendStopScan()
            }

            12 -> {
                scannerCommand = getCmdSendCloseSleep()
            }

            13 -> {
                scannerCommand = getCmdSendCloseRead()
            }

            14 -> {
                scannerCommand = getCmdSendOpenRead()
            }

            15 -> {
                scannerCommand = getCmdSendDefaultSetting()
            }

            16 -> {
                scannerCommand = getCmdSendChargeFast()
            }

            17 -> {
                scannerCommand = getCmdSendChargeNormal()
            }

            // Firmware upgrade start and completion can be reached only by id. Neither is added by
            // addFunctionalCommands or addReadCommands, even though their classes are imported
            // from the read package.
            120 -> {
                scannerCommand = getCmdSendStartFirmwareUpgrade()
            }

            121 -> {
                scannerCommand = getCmdSendCompleteFirmwareUpgrade()
            }

            else -> throw Exception("Invalid scanner command Id $commandId")
        }

        // Every matched branch assigns a non-null command and the else branch throws, so the
        // non-null assertion cannot fail on the paths shown.
        return scannerCommand!!

    }

    /**
     * Twelve config commands, appended in this order after any Bluetooth name commands added by
     * addAllCommands.
     */
    private fun addConfigCommands() {
        getCmdPreambleCharacter(true)
        getCmdPostambleCharacter(true)
        getCmdTriggerMode(true)
        getCmdTTR(true)
        getCmdNoDecodeTimeOut(true)
        getCmdNoReadOutput(true)
        getCmdDecodesBeforeOutput(true)
        getCmdBuzzer(true)
        getCmdLED(true)
        getCmdOutputMode(true)
        getCmdSleepTime(true)
        getCmdSetVolume(true)
    }

    /**
     * Nine functional commands. The order here differs from the id order in getCommand: open read
     * comes before close read.
     */
    private fun addFunctionalCommands() {
        getCmdSendStartScan(true)
        getCmdSendStopScan(true)
        getCmdSendCloseSleep(true)
        getCmdSendOpenRead(true)
        getCmdSendCloseRead(true)
        getCmdSendDefaultSetting(true)
        getCmdSendChargeFast(true)
        getCmdSendChargeNormal(true)
        // Wake-up is the last entry and has no id in getCommand.
        getCmdSendWakeup(true)
    }

    /**
     * Six read commands. Serial number is added fourth, although getCommand lists it second.
     */
    private fun addReadCommands() {
        getCmdArithmetic(true)
        getCmdScannerID(true)
        getCmdReadBattery(true)
        getCmdReadSerialNumber(true)
        getCmdReadVersion(true)
        getCmdReadCharge(true)
    }

    /**
     * This is the only place commands enter the list. Duplicates are not checked, so the same
     * command type can appear more than once.
     */
    private fun addScannerCommand(command: ScannerCommand) {
        commandList.add(command)
    }

    /**
     * Each getCmd helper follows this pattern: build a new command bound to mContext, append it
     * when addToList is true, and return it either way. getCommand relies on the default value
     * false to leave the list untouched.
     */
    private fun getCmdSleepTime(addToList: Boolean = false): ScannerCommand {
        val command = SleepTime(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdUsbSleepTime(addToList: Boolean = false): ScannerCommand {
        val command = UsbSleepTime(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * UploadBattery comes from the config package; its read counterpart ReadUploadBattery is built
     * by getCmdReadUploadBattery near the end.
     */
    private fun getCmdUploadBattery(addToList: Boolean = false): ScannerCommand {
        val command = UploadBattery(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Called with true only from addAllCommands for the matched models; getCommand calls it with
     * the default false.
     */
    private fun getCmdSPPBluetoothName(addToList: Boolean = false): ScannerCommand {
        val command = BluetoothNameSPP(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdHIDBluetoothName(addToList: Boolean = false): ScannerCommand {
        val command = BluetoothNameHID(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdPostambleCharacter(addToList: Boolean = false): ScannerCommand {
        val command = PostambleCharacter(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdPreambleCharacter(addToList: Boolean = false): ScannerCommand {
        val command = PreambleCharacter(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdOutputMode(addToList: Boolean = false): ScannerCommand {
        val command = OutputMode(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdLED(addToList: Boolean = false): ScannerCommand {
        val command = LED(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdBuzzer(addToList: Boolean = false): ScannerCommand {
        val command = Buzzer(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdNoReadOutput(addToList: Boolean = false): ScannerCommand {
        val command = NoReadOutput(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdTriggerMode(addToList: Boolean = false): ScannerCommand {
        val command = TriggerMode(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdNoDecodeTimeOut(addToList: Boolean = false): ScannerCommand {
        val command = NoDecodeTimeOut(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdTTR(addToList: Boolean = false): ScannerCommand {
        val command = TTR(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdDecodesBeforeOutput(addToList: Boolean = false): ScannerCommand {
        val command = DecodesBeforeOutput(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Unlike the other config helpers, this name carries a Set prefix; it builds a Volume command
     * and is the last entry added by addConfigCommands.
     */
    private fun getCmdSetVolume(addToList: Boolean = false): ScannerCommand {
        val command = Volume(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdCode39(addToList: Boolean = false): ScannerCommand {
        val command = Code39(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdCode128(addToList: Boolean = false): ScannerCommand {
        val command = Code128(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdCodabar(addToList: Boolean = false): ScannerCommand {
        val command = Codabar(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdInterleaved2of5(addToList: Boolean = false): ScannerCommand {
        val command = Interleaved2of5(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdUPCEAN(addToList: Boolean = false): ScannerCommand {
        val command = UPCEAN(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendStartScan(addToList: Boolean = false): ScannerCommand {
        val command = SendStartScanner(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendStopScan(addToList: Boolean = false): ScannerCommand {
        val command = SendStopScanner(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendCloseRead(addToList: Boolean = false): ScannerCommand {
        val command = SendCloseRead(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendOpenRead(addToList: Boolean = false): ScannerCommand {
        val command = SendOpenRead(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendCloseSleep(addToList: Boolean = false): ScannerCommand {
        val command = SendCloseSleep(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendDefaultSetting(addToList: Boolean = false): ScannerCommand {
        val command = SendDefaultSetting(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendChargeFast(addToList: Boolean = false): ScannerCommand {
        val command = SendChargeFast(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendChargeNormal(addToList: Boolean = false): ScannerCommand {
        val command = SendChargeNormal(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Called only from getCommand for id 120, so it never appends to the list in the code shown.
     */
    private fun getCmdSendStartFirmwareUpgrade(addToList: Boolean = false): ScannerCommand {
        val command = SendStartFirmwareUpgrade(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdSendCompleteFirmwareUpgrade(addToList: Boolean = false): ScannerCommand {
        val command = SendCompleteFirmwareUpgrade(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Used only by addFunctionalCommands, and always with addToList set to true.
     */
    private fun getCmdSendWakeup(addToList: Boolean = false): ScannerCommand {
        val command = SendWakeUp(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Builds SendArithmetic. It is the first entry added by addReadCommands and answers id 101 in
     * getCommand.
     */
    private fun getCmdArithmetic(addToList: Boolean = false): ScannerCommand {
        val command = SendArithmetic(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdScannerID(addToList: Boolean = false): ScannerCommand {
        val command = SendScannerID(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdReadBattery(addToList: Boolean = false): ScannerCommand {
        val command = ReadBattery(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdReadSerialNumber(addToList: Boolean = false): ScannerCommand {
        val command = ReadSerialNumber(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdReadVersion(addToList: Boolean = false): ScannerCommand {
        val command = ReadVersion(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Called only from getCommand, so addToList is never true for this helper in the code shown.
     */
    private fun getCmdReadDeviceInfo(addToList: Boolean = false): ScannerCommand {
        val command = ReadDeviceInfo(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    private fun getCmdReadCharge(addToList: Boolean = false): ScannerCommand {
        val command = ReadChargeState(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Like getCmdReadDeviceInfo and getCmdReadUploadBattery, it is reached only through getCommand
     * with the default false.
     */
    private fun getCmdReadUsbSleep(addToList: Boolean = false): ScannerCommand {
        val command = ReadUsbSleep(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }

    /**
     * Builds ReadUploadBattery for id 107. No add method requests it, so its instances always stay
     * out of commandList.
     */
    private fun getCmdReadUploadBattery(addToList: Boolean = false): ScannerCommand {
        val command = ReadUploadBattery(mContext)
        if (addToList)
            addScannerCommand(command)
        return command
    }
}
