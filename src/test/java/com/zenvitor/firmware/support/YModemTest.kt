package com.zenvitor.firmware.support

import com.zenvitor.firmware.support.ymoderm.YModem
import com.zenvitor.firmware.support.ymoderm.YModemListener

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.File

@RunWith(RobolectricTestRunner::class)
class YModemTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val frames = ArrayList<ByteArray>()
    private val progress = ArrayList<Int>()
    private var failure: String? = null
    private var succeeded = false

    private val listener = object : YModemListener {
        override fun onDataReady(data: ByteArray) {
            frames.add(data)
        }

        override fun onProgress(currentSent: Int, total: Int) {
            progress.add(currentSent)
        }

        override fun onSuccess() {
            succeeded = true
        }

        override fun onFailed(reason: String) {
            failure = reason
        }
    }

    /**
     * ACK followed by 'C' is the reply that accepts block 0 or the final EOT and asks for the next
     * block in CRC mode.
     */
    private val ackC = byteArrayOf(YModem.ACK, YModem.CRC_REQUEST)

    private fun start(content: ByteArray, md5: String? = null): YModem {
        val file = File(folder.root, "fw.bin").apply { writeBytes(content) }
        return YModem.Builder().filePath("file://" + file.absolutePath).fileName(file.name)
            .checkMd5(md5).callback(listener).build().apply { start() }
    }

    @Test
    fun sendsNameBlockDataBlocksEotAndEndBlock() {
        val content = ByteArray(1500) { it.toByte() }
        val ymodem = start(content)

        val header = frames.last()
        // 133 bytes = 3 header bytes (SOH, number 0, complement FF) + 128 data bytes + 2 CRC
        // bytes.
        assertEquals(133, header.size)
        assertArrayEquals(byteArrayOf(YModem.SOH, 0, 0xFF.toByte()), header.copyOfRange(0, 3))
        // The name "fw.bin" (6 bytes), a NUL and the size "1500" (4 bytes) fill the 11 bytes from
        // offset 3; byte 14 must be zero.
        assertEquals("fw.bin\u00001500", String(header, 3, 11))
        assertEquals(0, header[14].toInt())

        ymodem.onReceiveData(ackC)
        val first = frames.last()
        // 1029 bytes = 3 header bytes + 1024 data bytes + 2 CRC bytes; the CRC covers only the
        // data and is sent high byte first.
        assertEquals(1029, first.size)
        assertArrayEquals(byteArrayOf(YModem.STX, 1, 0xFE.toByte()), first.copyOfRange(0, 3))
        assertArrayEquals(content.copyOfRange(0, 1024), first.copyOfRange(3, 1027))
        val crc = YModem.crc16(first, 3, 1024)
        assertEquals(crc shr 8, first[1027].toInt() and 0xFF)
        assertEquals(crc and 0xFF, first[1028].toInt() and 0xFF)

        ymodem.onReceiveData(byteArrayOf(YModem.ACK))
        val second = frames.last()
        assertEquals(2, second[1].toInt())
        // The remaining 1500 − 1024 = 476 bytes fill offsets 3..478, and offsets 479..1026 are
        // padded with 0x1A.
        assertArrayEquals(content.copyOfRange(1024, 1500), second.copyOfRange(3, 479))
        assertTrue(second.copyOfRange(479, 1027).all { it == 0x1A.toByte() })

        ymodem.onReceiveData(byteArrayOf(YModem.ACK))
        assertArrayEquals(byteArrayOf(YModem.EOT), frames.last())
        // A NAK to the first EOT must make the sender repeat EOT without leaving STEP_EOT.
        ymodem.onReceiveData(byteArrayOf(YModem.NAK))
        assertArrayEquals(byteArrayOf(YModem.EOT), frames.last())
        assertEquals(YModem.STEP_EOT, ymodem.currStep)

        // Once the EOT is accepted, the sender moves to STEP_END and sends an all-zero block 0,
        // which ends the batch.
        ymodem.onReceiveData(ackC)
        val end = frames.last()
        assertEquals(YModem.STEP_END, ymodem.currStep)
        assertTrue(end.copyOfRange(3, 131).all { it == 0.toByte() } && end[0] == YModem.SOH)
        ymodem.onReceiveData(byteArrayOf(YModem.ACK))

        assertTrue(succeeded)
        // Progress is reported once per acknowledged block, with the second count capped at the
        // file size.
        assertEquals(listOf(1024, 1500), progress)
        assertEquals(null, failure)
    }

    @Test
    fun crcIsXmodem() {
        // 0x31C3 is the standard CRC-16/XMODEM check value for "123456789".
        assertEquals(0x31C3, YModem.crc16("123456789".toByteArray(), 0, 9))
    }

    @Test
    fun resendsOnNakUntilTheRetriesRunOut() {
        val ymodem = start(ByteArray(100))
        ymodem.onReceiveData(ackC)
        val block = frames.last()

        // Ten NAKs give the original block plus ten resends, 11 copies, without failing.
        repeat(10) { ymodem.onReceiveData(byteArrayOf(YModem.NAK)) }
        assertEquals(11, frames.count { it.contentEquals(block) })
        assertEquals(null, failure)
        // The eleventh NAK exceeds the retries and fails the transfer.
        ymodem.onReceiveData(byteArrayOf(YModem.NAK))
        assertTrue(failure!!.contains("retries"))
        ymodem.onReceiveData(byteArrayOf(YModem.ACK))
        // After the failure, an ACK produces no frame, so only the header and the 11 copies
        // remain.
        assertEquals(11, frames.size - 1)
    }

    @Test
    fun failsWhenTheReceiverCancels() {
        val ymodem = start(ByteArray(3000))
        ymodem.onReceiveData(ackC)
        // Two CAN bytes in a row are the receiver's cancel.
        ymodem.onReceiveData(byteArrayOf(YModem.CAN, YModem.CAN))

        assertTrue(failure!!.contains("cancelled"))
        assertTrue(!succeeded)
    }

    @Test
    fun refusesAFileWhoseMd5Differs() {
        // A mismatched MD5 must fail before any frame is sent, the header included.
        start(ByteArray(100), md5 = "0123456789abcdef0123456789abcdef")

        assertTrue(failure!!.contains("MD5"))
        assertTrue(frames.isEmpty())
    }
}
