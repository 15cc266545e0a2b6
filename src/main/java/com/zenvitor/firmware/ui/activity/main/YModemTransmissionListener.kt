/*
 * Connects YModem transfer events to the scanner session and MainActivity. Each data block is sent
 * to the scanner, and its header is logged. Progress is shown on the activity's bar. Success and
 * failure both clear writing mode. Success then sends a final byte and, after a one-second delay,
 * command 121, while failure logs the reason and stops the upgrade.
 */
package com.zenvitor.firmware.ui.activity.main

import com.zenvitor.firmware.R
import com.zenvitor.firmware.support.task.AsTask
import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.support.utils.AppLogUtils
import com.zenvitor.firmware.support.ymoderm.YModemListener
import com.zenvitor.firmware.system.base.AppContext

internal class YModemTransmissionListener(private val activity: MainActivity) : YModemListener {

    override fun onDataReady(data: ByteArray) {
        AppContext.instance.scannerConnectSession.sendData(data)
        // Only the first six bytes at most are logged, so a 3-byte block is logged whole.
        val heads = data.copyOfRange(0, minOf(6, data.size))
        activity.writeTransactionLog(heads)
    }

    override fun onProgress(currentSent: Int, total: Int) {
        activity.runOnUiThread {
            if (currentSent < total) {
                // The percentage uses integer math, so 512 sent of 2048 shows 25; reaching the
                // total shows 100 with the completion text instead.
                val percent = currentSent * 100 / total
                activity.updateProgressBar(percent)
            } else {
                activity.updateProgressBar(100, activity.getString(R.string.upgrade_completed))
            }
        }
    }

    override fun onSuccess() {
        activity.isWritingMode = false
        activity.runOnUiThread {
            AppContext.instance.scannerConnectSession.sendData(byteArrayOf(0x07))
            // The DFU step is marked before the delayed command goes out.
            activity.mCurrentDFUStep = MainActivity.DFU_STEP_SEND_COMPLETE_COMMAND
            // Wait one second, then send command 121 to finish the transfer
            val task = AsTask(activity,{ _ ->
                Thread.sleep(1000)
                // The background step only waits, and an empty CallResult lets the completion step
                // run.
                CallResult()
            },{ _, _ ->
                AppLogUtils.logInfo("[DFU]Send {G2001} to complete YModem")
                AppContext.instance.scannerConnectSession.commandController.sendCommand(activity, 121)
            }, null)
            task.go()
        }
    }

    override fun onFailed(reason: String) {
        // Writing mode is cleared right away, before the UI update that calls onStopClick is
        // queued.
        activity.isWritingMode = false
        activity.writeErrorLog(reason)
        activity.runOnUiThread {
            activity.mTvProgressInfo.text = activity.getString(R.string.firmware_upgrade_failed_info)
            activity.onStopClick()
        }
    }
}
