/*
 * Upgrades ScannerStandIn over YModem from a random firmware file in a temporary folder. Each test
 * launches the app, attaches the scanner over SPP and connects it, then starts upgradeFrom. The
 * tests check the bytes the scanner kept, the dialogs, the progress and log views, and the DFU log
 * file. The scanner's settings make it refuse a block once, cancel at a block or fall silent, and
 * one test disconnects before choosing a file.
 */
package com.zenvitor.firmware

import android.view.View
import android.widget.TextView

import com.zenvitor.firmware.support.utils.DateTimeUtils
import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.main.MainActivity

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import standin.AndroidHost
import standin.ScannerStandIn

import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val scanner = ScannerStandIn()
    private lateinit var main: MainActivity

    @Before
    fun connect() {
        AndroidHost.prepare()
        main = AndroidHost.launch().get()
        scanner.attachSpp(AndroidHost.service)
        connectScanner(main, remoteDevice("00:11:22:33:44:55", "Scanner-X5"))
    }

    @After
    fun stop() = disconnect(scanner)

    @Test
    fun upgradesFromAFileOverYModem() {
        val firmware = firmwareFile(3 * 1024 + 300)
        upgradeFrom(main, firmware)

        assertTrue(waitForDialog(main.getString(R.string.firmware_upgrade_success_info)))
        assertArrayEquals(firmware.readBytes(), scanner.received.toByteArray())
        assertEquals(firmware.name, scanner.receivedFileName)
        assertTrue(scanner.transferComplete)
        // G2000 enters the boot loader and G2001 returns to the app, each exactly once and in that
        // order.
        assertEquals(listOf("G2000", "G2001"), scanner.commands.filter { it == "G2000" || it == "G2001" })
        assertTrue(main.findViewById<View>(R.id.btnCheckUpdate)!!.isEnabled)
        assertEquals("100%", text(main, R.id.tvProgressValue))
        val log = File(AppContext.LOG_FOLDER, "log_dfu_${DateTimeUtils.getCurrentDate()}.txt").readText()
        assertEquals(4, Regex("\\[SND]\\d+:\\[STX]").findAll(log).count())
        // The header frame is logged as SOH (01), block number 00 and its complement FF.
        assertTrue(log.contains("[SND]001:[SOH]01 00 FF "))
        assertTrue(log.contains("[REV]") && log.contains("[EOT]04") && log.contains("[END]01 00 FF"))
        assertTrue(text(main, R.id.txtTransactionLog).contains("[SND]"))
    }

    @Test
    fun resendsABlockThatTheScannerRefused() {
        scanner.damagedBlocks.add(2)
        val firmware = firmwareFile(4 * 1024)
        upgradeFrom(main, firmware)

        assertTrue(waitForDialog(main.getString(R.string.firmware_upgrade_success_info)))
        assertArrayEquals(firmware.readBytes(), scanner.received.toByteArray())
        assertEquals(2, Regex("\\[STX]02 02 FD").findAll(text(main, R.id.txtTransactionLog)).count())
        assertTrue(text(main, R.id.txtDeviceData).contains("[NAK]"))
    }

    @Test
    fun showsTheFailureWhenTheScannerCancels() {
        // The scanner answers block 2 with CAN CAN and never acknowledges a closing block, so
        // transferComplete stays false.
        scanner.cancelAtBlock = 2
        upgradeFrom(main, firmwareFile(4 * 1024))

        assertTrue(waitForDialog(main.getString(R.string.dfu_stop_info)))
        assertEquals(main.getString(R.string.firmware_upgrade_failed), text(main, R.id.tvProgressInfo))
        assertTrue(text(main, R.id.txtErrorLog).contains("cancelled by the receiver"))
        assertFalse(scanner.transferComplete)
    }

    @Test
    fun stopEndsTheTransfer() {
        // Block 3 is still stored, but the scanner falls silent on it and its ACK is dropped, so
        // received stops at 3 × 1024.
        scanner.silentFromBlock = 3
        upgradeFrom(main, firmwareFile(20 * 1024))
        assertTrue(AndroidHost.waitUntil { scanner.received.size() == 3 * 1024 })

        main.findViewById<View>(R.id.btnStopUpgrade)!!.performClick()
        assertTrue(waitForDialog(main.getString(R.string.dfu_stop_info)))
        // Stop is expected to end the log with two CAN bytes (0x18).
        assertTrue(text(main, R.id.txtTransactionLog).trim().endsWith("18 18"))
        scanner.silent = false
        // The condition is never true, so this only idles for 500 ms, letting any late traffic
        // arrive before the count is checked.
        AndroidHost.waitUntil(500) { false }
        assertEquals(3 * 1024, scanner.received.size())
        assertFalse(scanner.transferComplete)
    }

    @Test
    fun warnsWhenNoScannerIsConnected() {
        AppContext.instance.scannerConnectSession.disconnect()
        // The disconnect completes asynchronously, so the test waits for the session to report it
        // before opening the menu.
        assertTrue(AndroidHost.waitUntil { !AppContext.instance.scannerConnectSession.isConnected })
        shadowOf(main).clickMenuItem(R.id.menu_id_open_file)

        assertEquals(main.getString(R.string.please_connect_scanner), dialogMessage())
        // No file picker may be started without a scanner.
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
    }

    private fun firmwareFile(size: Int): File {
        // TemporaryFolder.newFolder fails if the folder already exists, so each test can call this
        // only once.
        val file = File(folder.newFolder("firmware"), "X5_1.0_2.2.0.bin")
        file.writeBytes(Random(size).nextBytes(size))
        return file
    }

}
