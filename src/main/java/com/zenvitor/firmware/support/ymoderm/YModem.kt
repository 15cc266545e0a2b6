package com.zenvitor.firmware.support.ymoderm

import android.content.Context
import android.net.Uri

import com.zenvitor.firmware.support.utils.FileChecksumUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * YModem sender with CRC-16, driven by the receiver's replies that the caller hands to
 * onReceiveData. start() is called once the receiver has asked for the transfer with 'C', so it
 * sends block 0 (file name and size) at once; the file then goes out in 1024-byte STX blocks padded
 * with 0x1A, then EOT, then the empty block 0 that ends the batch. A NAK resends the last frame up
 * to MAX_RETRIES times, a CAN cancels, and no reply within RESPONSE_TIMEOUT fails the transfer.
 */
class YModem private constructor(
    private val context: Context?,
    private val filePath: String,
    private val fileName: String,
    private val md5: String?,
    private val listener: YModemListener
) {
    /**
     * 0 hello (waiting for the receiver), 1 file-name block sent, 2 data, 3 EOT sent, 4 end block
     * sent.
     */
    @Volatile
    var currStep = STEP_HELLO
        private set

    private var fileData = ByteArray(0)
    private var blockNumber = 0
    private var sentBytes = 0
    private var lastFrame = ByteArray(0)
    private var retries = 0
    private var finished = false
    private val timer = Timer(true)
    private var timeoutTask: TimerTask? = null

    @Synchronized
    fun start() {
        try {
            val file = File(Uri.parse(filePath).path ?: filePath)
            if (!md5.isNullOrBlank() && !FileChecksumUtils.calculateMD5(file).equals(md5, true)) {
                fail("MD5 checksum of $fileName does not match")
                return
            }
            fileData = file.readBytes()
        } catch (ex: Exception) {
            fail("Cannot read $fileName: ${ex.message}")
            return
        }
        currStep = STEP_FILE_NAME
        val header = "$fileName\u0000${fileData.size}".toByteArray()
        send(frame(SOH, 0, header, 0, header.size, BLOCK_SIZE_HEADER, 0))
    }

    /**
     * Ends the transfer; while it is under way the receiver is told with CAN CAN.
     */
    @Synchronized
    fun stop() {
        if (finished) return
        finished = true
        cancelTimeout()
        timer.cancel()
        if (currStep != STEP_HELLO) {
            listener.onDataReady(byteArrayOf(CAN, CAN))
        }
    }

    @Synchronized
    fun onReceiveData(data: ByteArray) {
        if (finished || currStep == STEP_HELLO || data.isEmpty()) return
        cancelTimeout()
        val ack = data[0] == ACK
        val ackThenC = ack && data.size > 1 && data[1] == CRC_REQUEST
        when {
            data.contains(CAN) -> fail("Transfer cancelled by the receiver")
            data[0] == NAK -> resend()
            currStep == STEP_FILE_NAME && ackThenC -> {
                currStep = STEP_DATA
                sendNextBlock()
            }
            currStep == STEP_DATA && ack -> {
                sentBytes = minOf(sentBytes + BLOCK_SIZE_DATA, fileData.size)
                listener.onProgress(sentBytes, fileData.size)
                if (sentBytes < fileData.size) {
                    sendNextBlock()
                } else {
                    currStep = STEP_EOT
                    send(byteArrayOf(EOT))
                }
            }
            currStep == STEP_EOT && ackThenC -> {
                currStep = STEP_END
                send(frame(SOH, 0, ByteArray(0), 0, 0, BLOCK_SIZE_HEADER, 0))
            }
            currStep == STEP_END && ack -> {
                finished = true
                timer.cancel()
                listener.onSuccess()
            }
            else -> startTimeout()
        }
    }

    private fun sendNextBlock() {
        blockNumber++
        val length = minOf(BLOCK_SIZE_DATA, fileData.size - sentBytes)
        send(frame(STX, blockNumber, fileData, sentBytes, length, BLOCK_SIZE_DATA, PAD))
    }

    private fun send(frame: ByteArray) {
        lastFrame = frame
        retries = 0
        listener.onDataReady(frame)
        startTimeout()
    }

    private fun resend() {
        if (++retries > MAX_RETRIES) {
            fail("No acknowledgement after $MAX_RETRIES retries")
            return
        }
        listener.onDataReady(lastFrame)
        startTimeout()
    }

    private fun fail(reason: String) {
        finished = true
        cancelTimeout()
        timer.cancel()
        listener.onFailed(reason)
    }

    private fun startTimeout() {
        timeoutTask = object : TimerTask() {
            override fun run() {
                synchronized(this@YModem) {
                    if (!finished) fail("No response from the receiver")
                }
            }
        }
        timer.schedule(timeoutTask, RESPONSE_TIMEOUT)
    }

    private fun cancelTimeout() {
        timeoutTask?.cancel()
        timeoutTask = null
    }

    class Builder {
        private var context: Context? = null
        private var filePath = ""
        private var fileName = ""
        private var md5: String? = null
        private var listener: YModemListener? = null

        fun with(context: Context) = apply { this.context = context }

        /**
         * A file:// address or a plain path.
         */
        fun filePath(filePath: String) = apply { this.filePath = filePath }

        fun fileName(fileName: String) = apply { this.fileName = fileName }

        /**
         * The file's expected MD5; null or blank skips the check.
         */
        fun checkMd5(md5: String?) = apply { this.md5 = md5 }

        fun callback(listener: YModemListener) = apply { this.listener = listener }

        fun build() = YModem(context, filePath, fileName, md5, listener!!)
    }

    companion object {
        const val STEP_HELLO = 0
        const val STEP_FILE_NAME = 1
        const val STEP_DATA = 2
        const val STEP_EOT = 3
        const val STEP_END = 4

        const val SOH: Byte = 0x01
        const val STX: Byte = 0x02
        const val EOT: Byte = 0x04
        const val ACK: Byte = 0x06
        const val NAK: Byte = 0x15
        const val CAN: Byte = 0x18
        const val CRC_REQUEST = 'C'.code.toByte()
        private const val PAD: Byte = 0x1A

        private const val BLOCK_SIZE_HEADER = 128
        private const val BLOCK_SIZE_DATA = 1024
        private const val MAX_RETRIES = 10
        private const val RESPONSE_TIMEOUT = 10000L

        /**
         * head, block number, its complement, size bytes (data from offset, then padding) and the
         * CRC-16 of those size bytes, high byte first.
         */
        fun frame(head: Byte, number: Int, data: ByteArray, offset: Int, length: Int, size: Int, pad: Byte): ByteArray {
            val frame = ByteArray(size + 5)
            frame[0] = head
            frame[1] = number.toByte()
            frame[2] = (255 - (number and 0xFF)).toByte()
            System.arraycopy(data, offset, frame, 3, length)
            frame.fill(pad, 3 + length, 3 + size)
            val crc = crc16(frame, 3, size)
            frame[size + 3] = (crc shr 8).toByte()
            frame[size + 4] = crc.toByte()
            return frame
        }

        /**
         * CRC-16/XMODEM: polynomial 0x1021, initial value 0.
         */
        fun crc16(data: ByteArray, offset: Int, length: Int): Int {
            var crc = 0
            for (i in offset until offset + length) {
                crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
                repeat(8) {
                    crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                }
            }
            return crc and 0xFFFF
        }
    }
}
