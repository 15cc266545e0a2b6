/*
 * Checks for a firmware upgrade and downloads its package on background threads, and reports each
 * result to the UpdateCallback through updateHandler. checkUpdate fetches upgrade JSON from a
 * caller-supplied URL, or from one built from the model and versions, and stores the parsed
 * UpgradeInfo. downloadPackage reads that stored upgradeInfo for its downloadId, so it relies on
 * an earlier successful checkUpdate. The worker threads write the shared fields and then post a
 * message, and the handler reads those fields when the message is delivered.
 */
package com.zenvitor.firmware.support.upgrade

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import com.alibaba.fastjson.JSON
import com.zenvitor.firmware.support.bean.UpgradeInfo
import com.zenvitor.firmware.support.kotlinext.ifNullTrim
import com.zenvitor.firmware.support.task.CallResult
import com.zenvitor.firmware.support.utils.AppLogUtils
import com.zenvitor.firmware.support.utils.HttpUtils
import com.zenvitor.firmware.support.utils.OtaUtils
import com.zenvitor.firmware.support.utils.Utils
import com.zenvitor.firmware.system.base.AppContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException

class UpdateManager(private val mContext: Context,
                    private val mModel: String,
                    private val mBootLoaderVersion: String,
                    private val mCurrentVersion: String,
                    private val mCallback: UpdateCallback) {

    /**
     * Set true only when the server returned non-blank content that parsed into UpgradeInfo.
     */
    private var hasNewVersion: Boolean = false
    //check if it is customized firmware
    private var isCustomizedFirmware = false
    /**
     * Percentage from 0 to 100. The handler reads this field when it delivers the message, so the
     * value it reports may be newer than when the message was sent.
     */
    private var progress: Int = 0
    private var upgradeInfo: UpgradeInfo? = null
    /**
     * Replaced on each check, and holds either the parsed UpgradeInfo or an error message.
     */
    private var checkUpgradeResult = CallResult()
    private var downloadedFilePath = ""
    /**
     * Volatile so that the download thread's loop sees a flag set by cancelDownload from another
     * thread.
     */
    @Volatile
    private var canceled = false

    /**
     * The no-argument Handler binds to the Looper of the thread that builds UpdateManager, so
     * every callback runs on that thread.
     */
    internal var updateHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                //Check the new version
                UPDATE_CHECKCOMPLETED -> mCallback.checkUpdateCompleted(hasNewVersion, checkUpgradeResult, isCustomizedFirmware)

                UPDATE_DOWNLOADING -> mCallback.downloadProgressChanged(progress)

                // msg.obj carries the message of the exception caught in downloadPackage.
                UPDATE_DOWNLOAD_ERROR -> mCallback.downloadCompleted(false, upgradeInfo, "", msg.obj.toString())

                //Download completed
                UPDATE_DOWNLOAD_COMPLETED -> mCallback.downloadCompleted(true, upgradeInfo, downloadedFilePath, "")

                UPDATE_DOWNLOAD_CANCELED -> mCallback.downloadCanceled()
            }
        }

    }

    /**
     * State is reset before the thread starts, so a callback from this check never reports values
     * left over from a previous one.
     */
    fun checkUpdate(checkUrl: String? = null) {
        hasNewVersion = false
        isCustomizedFirmware = false
        checkUpgradeResult = CallResult()
        upgradeInfo = null
        object : Thread() {
            override fun run() {
                Log.i("@@@@@", ">>>>>>>>>>>>>>>>>>>>>>>>>>>getServerVerCode() ")
                try {
                    var url = checkUrl.ifNullTrim()
                    // A caller-supplied URL marks the check as customized firmware and skips the
                    // URL built from model, bootloader and current version.
                    isCustomizedFirmware = url.isNotBlank()
                    if(url.isBlank()) {
                        url = OtaUtils.getCheckUpgradeUrl(mContext, mModel, mBootLoaderVersion, mCurrentVersion)
                    }

                    AppLogUtils.logInfo("Check upgrade from url $url")
                    val res = HttpUtils.getOnlineFileContent(url)
                    // An empty reply from the default URL only means there is no update and
                    // carries no error. From a customized URL it becomes the "Invalid QR Code"
                    // error.
                    if (res.isBlank()) {
                        hasNewVersion = false
                        if(isCustomizedFirmware) {
                            throw Exception("Invalid QR Code")
                        }
                    } else {
                        upgradeInfo = JSON.parseObject(res, UpgradeInfo::class.java)

                        checkUpgradeResult.result = upgradeInfo

                        hasNewVersion = true
                    }
                } catch (e: Exception) {
                    AppLogUtils.logError("Check firmware update", e)
                    e.printStackTrace()

                    // Parse failures also land here, leaving hasNewVersion false and upgradeInfo
                    // null.
                    checkUpgradeResult.errorMessage = Utils.getErrorMessage(e)
                }
                // Posted on every path, whether the check succeeded or failed.
                updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED)
            }
        }.start()
    }

    //Download package from the Internet
    fun downloadPackage() {
        canceled = false
        object : Thread() {
            override fun run() {
                try {
                    // For example, model "M1", bootloader "B2" and downloadId "abc" give
                    // "Firmware_M1B2_abc.bin". A null upgradeInfo puts the text "null" in the
                    // name.
                    val tempFileName = "Firmware_" + mModel + mBootLoaderVersion + "_" + upgradeInfo?.downloadId + ".bin"
                    // Rejecting separators keeps the file directly inside AppContext.TEMP_FOLDER.
                    if (tempFileName.contains('/') || tempFileName.contains(File.separatorChar)) {
                        throw IOException("Invalid download id")
                    }
                    //Create target connection according to URL
                    val conn = HttpUtils.openConnection(OtaUtils.getDownloadFirmwareUrl(mContext, upgradeInfo?.downloadId.ifNullTrim())) as HttpURLConnection
                    conn.connect()
                    val length = conn.contentLength
                    val inStream = conn.inputStream
                    val tempFile = File(AppContext.TEMP_FOLDER, tempFileName)
                    // A file left by an earlier download of the same id is removed before writing.
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    inStream.use {
                        FileOutputStream(tempFile).use { fs ->
                            var count = 0
                            val buf = ByteArray(512)
                            do {
                                val numread = inStream.read(buf)
                                if (numread > 0) count += numread
                                // A server that sends no length (-1) leaves the progress at 0.
                                if (length > 0) progress = (count.toFloat() / length.toFloat() * 100).toInt()

                                //Send update status messages. Check the update progress
                                updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING))
                                // read returns -1 at end of stream, which is the only path that
                                // reports completion.
                                if (numread <= 0) {
                                    downloadedFilePath = tempFile.getAbsolutePath()

                                    updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED)
                                    break
                                }

                                fs.write(buf, 0, numread)
                            } while (!canceled)
                            if (canceled) {
                                updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED)
                            }

                            fs.close()
                            inStream.close()
                        }
                    }
                } catch (ex: MalformedURLException) {
                    ex.printStackTrace()
                    updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, ex.message))
                } catch (e: IOException) {
                    e.printStackTrace()
                    updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.message))
                }

            }
        }.start()
    }

    /**
     * Only raises the flag. The download stops after the read that is in progress returns.
     */
    fun cancelDownload() {
        canceled = true
    }

    /**
     * Every method is called on the thread that owns updateHandler.
     */
    interface UpdateCallback {
        fun checkUpdateCompleted(hasUpdate: Boolean, checkUpgradeResult: CallResult, isCustomizedFirmware: Boolean = false)

        fun downloadProgressChanged(progress: Int)

        fun downloadCompleted(success: Boolean, upgradeInfo: UpgradeInfo?, filePath: CharSequence, errorMsg: CharSequence)

        fun downloadCanceled()
    }

    /**
     * Message codes that updateHandler's when block switches on.
     */
    companion object {
        //Update Status
        private val UPDATE_CHECKCOMPLETED = 1
        private val UPDATE_DOWNLOADING = 2
        private val UPDATE_DOWNLOAD_ERROR = 3
        private val UPDATE_DOWNLOAD_COMPLETED = 4
        private val UPDATE_DOWNLOAD_CANCELED = 5
    }
}
