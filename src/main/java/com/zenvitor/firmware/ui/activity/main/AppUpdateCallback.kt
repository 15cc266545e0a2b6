/*
 * Turns UpdateManager's check and download callbacks into MainActivity UI steps and state changes.
 * When a check finds an update, it shows a version dialog, and confirming starts downloadPackage;
 * the download then reports back through downloadProgressChanged and downloadCompleted. A finished
 * download is stored in the activity's mUpgradeInfo and mFirmwarePath and checked by MD5, and only
 * a match goes on to sendDfuCommand. A failed check shows a warning, and a failed download offers
 * a retry that starts the same download again.
 */
package com.zenvitor.firmware.ui.activity.main

import android.content.DialogInterface

import com.zenvitor.firmware.R
import com.zenvitor.firmware.support.bean.UpgradeInfo
import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.support.upgrade.UpdateManager
import com.zenvitor.firmware.support.utils.AppLogUtils
import com.zenvitor.firmware.support.utils.FileChecksumUtils
import com.zenvitor.firmware.support.utils.MessageBox
import com.zenvitor.firmware.system.base.AppContext

import java.io.File

internal class AppUpdateCallback(private val activity: MainActivity) : UpdateManager.UpdateCallback {

    override fun checkUpdateCompleted(
        hasUpdate: Boolean,
        checkUpgradeResult: CallResult,
        isCustomizedFirmware: Boolean
    ) {
        // The mask and the bar are reset before branching, so every outcome of the check, failures
        // included, leaves the screen usable.
        activity.hideLoadingMask()
        activity.updateProgressBar(0)
        if (checkUpgradeResult.isSuccess) {
            if (hasUpdate) {
                // The cast relies on a successful check with an update carrying an UpgradeInfo as
                // its result.
                val upgradeInfo = checkUpgradeResult.result as UpgradeInfo
                val versionInfo = "${activity.getString(R.string.dialog_update_msg)}\r\n" +
                        "\r\n${activity.getString(R.string.current_version)} :" +
                        "${activity.mDeviceFirmwareVersion}" +
                        "\r\n${activity.getString(R.string.new_version)} :" +
                        "${upgradeInfo.firmwareVersion}" +
                        "\r\n" +
                        "======================" +
                        "\r\n${upgradeInfo.udpateDescription}" +
                        "\r\n" +
                        "======================" +
                        "\r\n\r\n${activity.getString(R.string.dialog_update_msg2)}\r\n"
                // Customized firmware gets a shorter message: it drops the current-version line
                // and shows the offered version under the plain version label.
                val customVersionInfo = if (isCustomizedFirmware) {
                    "${activity.getString(R.string.dialog_update_msg)}\r\n" +
                            "\r\n${activity.getString(R.string.version)} :" +
                            "${upgradeInfo.firmwareVersion}" +
                            "\r\n" +
                            "======================" +
                            "\r\n${upgradeInfo.udpateDescription}" +
                            "\r\n" +
                            "======================" +
                            "\r\n\r\n${activity.getString(R.string.dialog_update_msg2)}\r\n"
                } else {
                    versionInfo
                }

                val onConfirm = DialogInterface.OnClickListener { _, _ ->
                    activity.showLoadingMask(activity.getString(R.string.dialog_downloading_msg))
                    activity.mUpdateManager!!.downloadPackage()
                }
                // The second button has no listener, so choosing it only closes the dialog and no
                // download starts.
                MessageBox.showConfirmBox(
                    activity, activity.getString(R.string.dialog_confirm_title),
                    customVersionInfo,
                    activity.getString(R.string.dialog_update_btnupdate),
                    onConfirm,
                    activity.getString(R.string.dialog_update_btnnext),
                    null
                )
            } else {
                MessageBox.showInfoMessage(activity, R.string.no_firmware_new_upgrade)
                // When there is no update, the bar is completed, the DFU step goes back to idle
                // and command 121 is sent on the scanner session.
                activity.updateProgressBar(100, "")
                activity.mCurrentDFUStep = MainActivity.DFU_STEP_IDLE
                AppContext.instance.scannerConnectSession.commandController.sendCommand(activity, 121)
            }
        } else {
            MessageBox.showWarningMessage(activity, checkUpgradeResult.errorMessage)
        }
    }

    override fun downloadProgressChanged(progress: Int) {
        activity.updateProgressBar(progress)
    }

    override fun downloadCompleted(
        success: Boolean,
        upgradeInfo: UpgradeInfo?,
        filePath: CharSequence,
        errorMsg: CharSequence
    ) {
        // The bar is set to 100 with the completion text before success is checked, so a failed
        // download also shows a full bar.
        activity.updateProgressBar(100, activity.getString(R.string.msg_download_completed))
        if (success) {
            activity.mUpgradeInfo = upgradeInfo
            activity.mFirmwarePath = filePath.toString()
            // The MD5 of the saved file must exactly equal the md5Checksum from the upgrade info,
            // so both must use the same text format.
            val checkSumValue = FileChecksumUtils.calculateMD5(File(activity.mFirmwarePath))
            if (checkSumValue != activity.mUpgradeInfo!!.md5Checksum) {
                // Integer division rounds down, so a 1,500,000-byte file is logged as 1464 kb.
                AppLogUtils.logInfo("Actual Size:${File(activity.mFirmwarePath).length() / 1024} kb")
                AppLogUtils.logInfo("Org MD5: ${activity.mUpgradeInfo!!.md5Checksum} Actual MD5:$checkSumValue")
                MessageBox.showWarningMessage(activity, R.string.invalid_file_conent)
            } else {
                // The DFU step is reached only when the checksums match, and a mismatch stops at
                // the warning.
                activity.sendDfuCommand()
            }
        } else {
            // Retry calls downloadPackage again, so its progress and result come back through
            // these same callbacks.
            val onConfirm = DialogInterface.OnClickListener { _, _ -> activity.mUpdateManager!!.downloadPackage() }
            MessageBox.showConfirmBox(
                activity, activity.getString(R.string.dialog_error_title),
                activity.getString(R.string.dialog_downfailed_msg) + ":" + errorMsg,
                activity.getString(R.string.dialog_downfailed_btndown), onConfirm,
                activity.getString(R.string.dialog_downfailed_btnnext), null
            )
        }
    }

    override fun downloadCanceled() {
        // Nothing to do
    }
}
