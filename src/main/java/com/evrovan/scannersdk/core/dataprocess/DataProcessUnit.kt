/*
 * Turns a byte-at-a-time scanner stream into strings and hands them on. queue() appends each byte
 * to a shared buffer, and a batch is flushed in one of three ways: on a newline byte, per byte in
 * regular output mode when the charset is ASCII or the byte is EOT, or by the daemon thread after
 * RECEIVED_THRESHOLD ms with no new bytes. Each flush copies the buffer into a DataEntry and puts
 * it on a WorkQueue, whose handler composeData decodes it. The decoded string goes to a validate,
 * read or config listener if one is set, and otherwise to commController. The caller thread and
 * the polling thread share the buffer, the ASCII flag, lastReceivedTime and suspendAutoSendData.
 */
package com.evrovan.scannersdk.core.dataprocess

import cn.nortaro.fms.support.utils.SdkLogUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnConfigDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnValidateDataListener
import com.evrovan.scannersdk.support.basic.IDisposable
import com.evrovan.scannersdk.support.encoding.EncodingUtils
import com.evrovan.scannersdk.support.utils.ByteUtils
import com.evrovan.scannersdk.support.utils.SdkStringUtils
import com.evrovan.scannersdk.support.utils.UserWorkEventHandler
import com.evrovan.scannersdk.support.utils.WorkQueue
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Vector

internal class DataProcessUnit(private val commController: BaseCommController) : IDisposable {
    private val TAG = "GScan_DataProcessUnit"

    @Volatile
    private var mExit = false

    /**
     * Idle gap in milliseconds before the polling thread flushes a partial buffer; with the last
     * byte at t=1000 ms, the flush happens on the first check after t=1300.
     */
    private val RECEIVED_THRESHOLD = 300

    @Volatile
    private var lastReceivedTime = 0L
    private val byteBuffer = Vector<Byte>()

    /**
     * Goes false once any byte in the current batch fails ByteUtils.isRegularAscii, and is reset
     * to true at every flush so it describes only that batch; under CHARSET_AUTO it decides
     * whether the encoding is guessed.
     */
    private var mIsAllRegularAscii = true

    /**
     * True for the duration of queue() so the polling thread skips flushing while a byte is being
     * appended.
     */
    private var suspendAutoSendData = false

    private val isAsciiCharset get() = SdkReceiveConfig.CurrentCharsetCode == SdkReceiveConfig.CHARSET_ASCII

    /**
     * Each flushed DataEntry goes to composeData; exceptions there are printed and swallowed, so
     * one bad batch does not stop later ones.
     */
    private val sendDataQueue = WorkQueue(object : UserWorkEventHandler {
        override fun doWork(data: Any) {
            try {
                composeData(data as DataEntry)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    })

    val isDestroyed: Boolean
        get() = mSendDataThread.isAlive


    @Synchronized
    fun queue(byteChar: Byte) {
        suspendAutoSendData = true
        try {
            // 10 is the newline character
            if (byteChar == 10.toByte()) prepareDataToSend(true) else {
                if (SdkReceiveConfig.logDataTransaction)
                    SdkContext.logger?.logDataTransaction("Received Byte:${byteChar.toInt()} Data:${String(byteArrayOf(byteChar))}")

                if (!ByteUtils.isRegularAscii(byteChar)) {
                    mIsAllRegularAscii = false
                }
                byteBuffer.add(byteChar)

                // 4 is EOT (Ctrl+D)
                if (isRegularOutputMode && (isAsciiCharset || byteChar == 4.toByte())) prepareDataToSend(
                    false
                )
            }
            // Also set for newline bytes, restarting the idle timer that the polling thread
            // compares with RECEIVED_THRESHOLD.
            lastReceivedTime = System.currentTimeMillis()
        } catch (e: Exception) {
            SdkLogUtils.e(e, TAG)
            e.printStackTrace()
        }
        // Placed after the catch, so a failure while handling one byte still re-enables
        // auto-flushing.
        suspendAutoSendData = false
    }

    /**
     * Polls every 1 to 2 ms and flushes without a newline once RECEIVED_THRESHOLD ms pass with no
     * new byte, which covers input that never ends in a newline; it exits once dispose sets mExit.
     */
    private val mSendDataThread = Thread(object : Runnable {
        override fun run() {
            while (!mExit) {
                if (byteBuffer.isEmpty() || suspendAutoSendData) {
                    try {
                        Thread.sleep(2L)
                    } catch (e: Exception) {
                    }
                } else {
                    try {
                        if (System.currentTimeMillis() - lastReceivedTime > RECEIVED_THRESHOLD) {
                            prepareDataToSend(false)
                            // Skips the sleep; the buffer is now empty, so the next pass takes the
                            // 2 ms branch.
                            continue
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continue
                    }
                    try {
                        Thread.sleep(1L)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    })

    init {
        // A daemon thread does not keep the JVM alive by itself.
        mSendDataThread.isDaemon = true
        mSendDataThread.start()
    }


    @Synchronized
    @Throws(InterruptedException::class)
    private fun prepareDataToSend(sendNewLineChar: Boolean) {
        // The buffer is copied into a new Vector before being cleared, because the entry is
        // decoded later from the work queue while queue() keeps refilling byteBuffer.
        synchronized(byteBuffer) {
            if (SdkReceiveConfig.logDataTransaction && sendNewLineChar)
                SdkContext.logger?.logDataTransaction("Send Data:$sendNewLineChar")

            val entry = DataEntry().apply {
                allRegularAscii = mIsAllRegularAscii
            }
            mIsAllRegularAscii = true

            val vector = Vector<Byte>()
            vector.addAll(byteBuffer)

            entry.sendEnterKey = sendNewLineChar
            entry.dataToSend = vector

            sendDataQueue.enQueue(entry)
            byteBuffer.clear()
        }
    }

    @Synchronized
    @Throws(UnsupportedEncodingException::class)
    private fun composeData(dataEntry: DataEntry) {
        val data = ByteUtils.toPrimitives(dataEntry.dataToSend!!.toTypedArray())
        val defaultEncodingName: String =
            SdkReceiveConfig.charsetJavaName[SdkReceiveConfig.CurrentCharsetCode]
        // Under CHARSET_AUTO a batch of only regular ASCII bytes is decoded as UTF-8, and any
        // other batch uses EncodingUtils.guessEncoding; every other charset code is looked up in
        // charsetJavaName.
        val encoding =
            if (SdkReceiveConfig.CurrentCharsetCode == SdkReceiveConfig.CHARSET_AUTO) if (!dataEntry.allRegularAscii) EncodingUtils.guessEncoding(
                data
            ) else "UTF-8" else defaultEncodingName
        val sourceString: String = StringBuilder()
            .append(String(data, Charset.forName(encoding)))
            .append(if (dataEntry.sendEnterKey) "\r\n" else "")
            .toString()
        // Only strings that no listener consumed reach commController, and they are converted with
        // str2Hex first when isPresentHex is set.
        if (analyse(sourceString)) if (SdkReceiveConfig.isPresentHex) dispatchData(
            SdkStringUtils.str2Hex(
                sourceString
            )
        ) else {
            dispatchData(sourceString)
        }
    }

    override fun dispose() {
        // Only ends the polling loop, on its next check of mExit.
        mExit = true
    }

    fun dispatchData(data: String) {
        commController.onDataReceived(data)
    }

    /**
     * Holds one flushed batch: the raw bytes, whether "\r\n" is appended after decoding, and the
     * ASCII flag captured at flush time.
     */
    private inner class DataEntry {
        internal var dataToSend: MutableList<Byte>? = null
        internal var sendEnterKey = false
        internal var allRegularAscii = false
    }

    // OnConfigListener//==============================//
    var onConfigListener: OnConfigDataListener? = null


    // OnReadDataListener//==============================//
    var onReadListener: OnReadDataListener? = null


    // OnValidateDataListener///==============================//
    var onValidateListener: OnValidateDataListener? = null

    /**
     * 通过常用的所有扫码器监听类判断是否直接数据输出模式，若不为空则代表现在在干别的，比如配置扫码器、验证监听等。
     */
    val isRegularOutputMode get() = onValidateListener == null && onReadListener == null && onConfigListener == null

    /**
     * Sends the string to the first non-null listener, checked in the order validate, read,
     * config, and then returns false so composeData does not dispatch it; it returns true only
     * when all three are null.
     */
    fun analyse(data: String): Boolean {
        if (onValidateListener != null) {
            onValidateListener?.let { it.Validate(data) }
            return false
        }
        if (onReadListener != null) {
            onReadListener?.let { it.Read(data) }
            return false
        }
        if (onConfigListener != null) {
            onConfigListener?.let { it.ConfigData(data) }
            return false
        }
        return true
    }

}
