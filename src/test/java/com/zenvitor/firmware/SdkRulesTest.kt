/*
 * Calls parts of the SDK directly, with no scanner connected. These are a command controller
 * handler fed message chunks, a config command and a spinner given values, ScannerReceivedData,
 * and the session's byte-by-byte receive entry point. The listener set in start records replies as
 * "reply name=data" and received data as the bare text, so tests compare events against exact
 * lists. The receive charset is a global, so it is reset after each test.
 */
package com.zenvitor.firmware

import android.os.Message
import android.widget.LinearLayout
import android.widget.ToggleButton

import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.main.MainActivity
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.data.ScannerReceivedData
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Buzzer
import com.evrovan.scannersdk.core.scannercommand.command.config.aData.Change
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadVersion
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySpinner

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import standin.AndroidHost

import java.util.concurrent.CopyOnWriteArrayList

/** The rules under the command jobs: reply assembly and the cutting of received bytes. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val events = CopyOnWriteArrayList<String>()
    private val session get() = AppContext.instance.scannerConnectSession
    private lateinit var main: MainActivity

    @Before
    fun start() {
        AndroidHost.prepare()
        main = AndroidHost.launch().get()
        session.setConnectListener(object : CommunicateListener {
            override fun onCommandCallback(name: String, data: String) {
                events.add("reply $name=$data")
            }

            override fun onDataReceived(data: String) {
                events.add(data)
            }
        })
    }

    @After
    fun resetCharset() {
        SdkReceiveConfig.CurrentCharsetCode = SdkReceiveConfig.CHARSET_AUTO
    }

    @Test
    fun aReadReplyIsJoinedFromItsChunksAndReportedOnce() {
        // myHandler builds the handler for one command. Each READ message carries one piece of the
        // reply: "2." and "1.0\r\n" are joined into a single callback, and the stray "\n" that
        // follows adds no second event.
        val handler = session.commandController.myHandler(AndroidHost.app, ReadVersion(AndroidHost.app))
        for (chunk in listOf("2.", "1.0\r\n", "\n")) handler.handleMessage(Message.obtain(handler, READ, chunk))
        AndroidHost.idle()

        assertEquals(listOf("reply Version=2.1.0\r\n"), events)
    }

    @Test
    fun aConfigReplyLosesItsBracesBeforeItFillsTheInputs() {
        val handler = session.commandController.myHandler(AndroidHost.app, Buzzer(AndroidHost.app))
        // The CONFIG chunks join to "{G2351/0}\r\n". With the braces removed, the value 0 leaves
        // the buzzer toggle unchecked.
        for (chunk in listOf("{G2351/", "0}\r\n")) handler.handleMessage(Message.obtain(handler, CONFIG, chunk))
        AndroidHost.idle()

        val toggle = viewsIn<ToggleButton>(ShadowDialog.getLatestDialog()).single()
        assertFalse(toggle.isChecked)
    }

    @Test
    fun aConfigReplyWithoutAValueStartsAtTheFirstChoice() {
        val change = Change(AndroidHost.app)
        // "G1071" carries no "/value" part, so the single input takes the value of its first
        // choice, "2".
        change.configCommandInputs("G1071")

        assertEquals("2", change.sendConfig.single().sendContent)
    }

    @Test
    fun aSpinnerStartsAtTheEntryOfItsValue() {
        val spinner = MySpinner(main)
        // The default value is set before the entries; after show, the spinner selects the entry
        // whose first item is "3", and getContent returns that key.
        spinner.setDefaultSendContent("3")
        spinner.setDefaultChooseData(arrayListOf(arrayListOf("2", "Slave"), arrayListOf("3", "Master")))
        spinner.show()
        main.setContentView(LinearLayout(main).apply { addView(spinner.getView()) })
        AndroidHost.idle()

        assertEquals("3", spinner.getContent())
    }

    @Test
    fun bracketedTextIsShownWhenNoBatteryListenerTakesIt() {
        val received = ScannerReceivedData()

        // Each character is passed in on its own; with no battery listener, the bracketed text
        // comes back unchanged.
        assertEquals("[ab]", "[ab]".map { received.processData(it.toString()) }.joinToString(""))
    }

    @Test
    fun receivedBytesAreCutAtNewlineAtEotAndAfterAQuietGap() {
        // "AB\n" is cut at the newline and delivered as "AB\r\n"; "C" followed by byte 4 is cut at
        // that byte and keeps it.
        receive("AB\n".toByteArray())
        receive(byteArrayOf('C'.code.toByte(), 4))
        assertTrue(AndroidHost.waitUntil(200) { events == listOf("AB\r\n", "C\u0004") })

        // "DE" has no terminator, so it is delivered only after a quiet gap, which the 1000 ms
        // wait allows for.
        receive("DE".toByteArray())
        assertTrue(AndroidHost.waitUntil(1000) { events.size == 3 })
        assertEquals("DE", events[2])
    }

    @Test
    fun bytesThatAreNotAsciiAreDecodedInTheGuessedEncoding() {
        // Each line is encoded differently, UTF-8 and then GBK, and each must decode to its own
        // character.
        receive("é\n".toByteArray(Charsets.UTF_8))
        receive("中\n".toByteArray(charset("GBK")))

        assertTrue(AndroidHost.waitUntil { events == listOf("é\r\n", "中\r\n") })
    }

    @Test
    fun theAsciiCharsetPassesOnEveryByteAtOnce() {
        // With ASCII the bytes are not held back at all, so "OK" arrives as two events.
        SdkReceiveConfig.CurrentCharsetCode = SdkReceiveConfig.CHARSET_ASCII
        receive("OK".toByteArray())

        assertTrue(AndroidHost.waitUntil(200) { events == listOf("O", "K") })
    }

    private fun receive(bytes: ByteArray) {
        // Feeds one byte at a time, as the connection's reader would, then idles so that timed
        // cuts and callbacks can run.
        bytes.forEach { session.commController.onRawDeviceDataReceived(it) }
        AndroidHost.idle()
    }

    companion object {
        /** CommandController's listening modes, the what of its handler's messages. */
        const val READ = 10
        const val CONFIG = 20
    }
}
