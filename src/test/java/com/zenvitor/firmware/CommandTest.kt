/*
 * Sends commands through the SDK's command controller on a connected MainActivity and checks both
 * ends. One end is what `scanner` recorded in commands and settings; the other is what the SDK
 * reported through the CommunicateListener and the app's broadcasts. Before each test, connect
 * prepares the host, launches MainActivity, attaches the scanner over SPP and connects through the
 * menu. Only then does it set the listener, so events holds only what the test's own commands
 * produce. After each test, stop disconnects and resets the SdkContext and SdkReceiveConfig
 * globals that some tests change, because these would otherwise carry into the next test. Replies
 * come back asynchronously, so checks poll with AndroidHost.waitUntil.
 */
package com.zenvitor.firmware

import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.ToggleButton

import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.main.MainActivity
import com.evrovan.scannersdk.core.basic.ScannerModel
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

import standin.AndroidHost
import standin.ScannerStandIn

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommandTest {
    /**
     * The firmwareVersion given here is the text the Version read is expected to return.
     */
    private val scanner = ScannerStandIn(model = "M300", firmwareVersion = "2.1.0")
    /**
     * A copy-on-write list, because the listener's callbacks can add entries from threads other
     * than the test's while waitUntil reads the list.
     */
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var main: MainActivity
    /**
     * A getter, so each use reads whatever session AppContext holds at that moment rather than one
     * captured when the test object was built.
     */
    private val session get() = AppContext.instance.scannerConnectSession

    /** The embedding program's listener: it records what the SDK reports. */
    private val listener = object : CommunicateListener {
        // Each callback is flattened to a single string, such as "reply Version=2.1.0\r\n", so
        // that tests can match it with contains.
        override fun onCommandCallback(name: String, data: String) {
            events.add("reply $name=$data")
        }

        override fun onCommandNoResponse(errorMessage: String) {
            events.add("no response")
        }

        override fun onDataReceived(data: String) {
            events.add("data $data")
        }

        override fun onBatteryDataReceived(voltage: String, percentage: String) {
            events.add("battery $voltage $percentage")
        }
    }

    @Before
    fun connect() {
        AndroidHost.prepare()
        main = AndroidHost.launch().get()
        scanner.attachSpp(AndroidHost.service)
        // connectScanner returns only after the model field has left "unknown", so the link is up
        // before the listener is set.
        connectScanner(main, remoteDevice("00:11:22:33:44:55", "Scanner-M300"))
        session.setConnectListener(listener)
    }

    @After
    fun stop() {
        disconnect(scanner)
        // Puts back the values the tests assume at the start: a 3000 ms timeout, no no-response
        // dialog and automatic charset detection.
        SdkContext.commandResponseTimeout = 3000L
        SdkContext.isShowCommandNoResponseMsg = false
        SdkReceiveConfig.CurrentCharsetCode = SdkReceiveConfig.CHARSET_AUTO
    }

    @Test
    fun choosingARowOfTheCommandListWakesTheScannerAndSendsTheCommand() {
        // Passing a title makes command 2 open a list dialog with that title instead of sending at
        // once; row 4 is the version read.
        session.commandController.sendCommand(main, 2, "Read commands")
        val list = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Read commands", shadowOf(list).title)
        assertEquals(main.getString(R.string.gs_read_version), list.listView.adapter.getItem(4).toString())

        shadowOf(list).clickOnItem(4)
        // The expected reply keeps the line ending the scanner sent.
        assertTrue(AndroidHost.waitUntil { events.contains("reply Version=2.1.0\r\n") })
        // The first G1064 must come after the last "G1008}0000{G1008". If that string was never
        // sent, lastIndexOf gives -1, and the check only requires that G1064 was sent.
        assertTrue(scanner.commands.indexOf("G1064") > scanner.commands.lastIndexOf("G1008}0000{G1008").coerceAtLeast(-1))
    }

    @Test
    fun aReadReplyReachesTheCallbackAndTheBroadcast() {
        // Without a title, command 111 goes out at once; the expected callback names its reply
        // "Serial number".
        session.commandController.sendCommand(main, 111)

        assertTrue(AndroidHost.waitUntil { events.contains("reply Serial number=SN-0001\r\n") })
        // broadcastIntents collects every broadcast sent during the test, so last() picks the
        // newest one for this action.
        val broadcast = broadcasts(SdkBroadcastConfig.GetCommandCallBackAction).last()
        assertEquals("SN-0001\r\n", broadcast.getStringExtra(SdkBroadcastConfig.GetCommandResponse))
    }

    @Test
    fun noReplyReachesNoResponseAndItsBroadcast() {
        // With silent set, no reply is expected, and the 500 ms timeout keeps the wait well inside
        // waitUntil's limit.
        scanner.silent = true
        SdkContext.commandResponseTimeout = 500L
        session.commandController.sendCommand(main, 103)

        assertTrue(AndroidHost.waitUntil { events.contains("no response") })
        // Exactly one: a single unanswered command must time out once, not repeatedly.
        assertEquals(1, broadcasts(SdkBroadcastConfig.GetCommandNoResponseAction).size)
    }

    @Test
    fun noReplyShowsTheNoResponseDialogWhileThatFlagIsOn() {
        scanner.silent = true
        SdkContext.commandResponseTimeout = 500L
        // With this flag on, the timeout shows a dialog first and holds back onCommandNoResponse
        // until the dialog's positive button is pressed, which is why events must still be empty
        // below.
        SdkContext.isShowCommandNoResponseMsg = true
        session.commandController.sendCommand(main, 103)

        assertTrue(AndroidHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.gs_read_command_response_timeout), shadowOf(dialog).message)
        assertTrue(events.isEmpty())
        // The dialog lives on the timer's thread, so the click is made there.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).let { button -> button.post { button.performClick() } }
        assertTrue(AndroidHost.waitUntil { events.contains("no response") })
    }

    @Test
    fun aConfigCommandReadsTheSettingAndSubmitsTheEditedControls() {
        // Command 1005 opens a config dialog. It first queries the current setting with "G2042?"
        // and fills the controls from the reply, so the toggle starts unchecked.
        session.commandController.sendCommand(main, 1005)
        val dialog = configDialog()
        assertEquals(main.getString(R.string.gs_set_preamblecharacter), shadowOf(dialog).title)
        assertTrue(scanner.commands.contains("G2042?"))
        val toggle = viewsIn<ToggleButton>(dialog).single()
        assertTrue(!toggle.isChecked)

        // Turns the toggle on, adds a character with the image button, opens that character's list
        // by clicking it and picks row 13, then submits.
        toggle.performClick()
        viewsIn<ImageButton>(dialog).single().performClick()
        // The added character is the only Button whose grandparent is a HorizontalScrollView; that
        // is how it is told apart from the dialog's own buttons.
        viewsIn<Button>(dialog).single { it.parent.parent is HorizontalScrollView }.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13)
        submit(dialog)

        // settings is keyed by the number without the "G", while commands keeps the raw text sent.
        // The submitted value joins the toggle's 1 and the chosen character with "/".
        assertTrue(AndroidHost.waitUntil { scanner.settings["2042"] == "1/\r" })
        assertTrue(scanner.commands.contains("G2042/1/\r"))
    }

    @Test
    fun aLongPressedCharacterOpensOnlyItsSettingsAndCanBeDeleted() {
        session.commandController.sendCommand(main, 1005)
        val dialog = configDialog()
        viewsIn<ImageButton>(dialog).single().performClick()
        // A long press, unlike a click, opens the character's settings list, and row 0 removes the
        // character. With the toggle still off and no characters left, the command sent is
        // "G2042/0/".
        longPress(viewsIn<Button>(dialog).single { it.parent.parent is HorizontalScrollView })

        val settings = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.gs_character_settings), shadowOf(settings).title)
        shadowOf(settings).clickOnItem(0)
        assertTrue(viewsIn<Button>(dialog).none { it.parent.parent is HorizontalScrollView })
        submit(dialog)

        assertTrue(AndroidHost.waitUntil { scanner.commands.contains("G2042/0/") })
    }

    @Test
    fun anEditedNumberIsKeptInItsRangeAndSubmitted() {
        session.commandController.sendCommand(main, 1014)
        val dialog = configDialog()
        val edit = viewsIn<EditText>(dialog).single()
        // The field starts from the value read back from the scanner.
        assertEquals("300", edit.text.toString())

        // The field clamps as the text changes: 5000 becomes 1000. 99999999999 is larger than an
        // Int can hold, and it is also brought back to 1000 rather than being rejected.
        edit.setText("5000")
        assertEquals("1000", edit.text.toString())
        edit.setText("99999999999")
        assertEquals("1000", edit.text.toString())
        submit(dialog)

        assertTrue(AndroidHost.waitUntil { scanner.settings["2106"] == "1000" })
    }

    @Test
    fun aDefaultInTheTemplateIsNotSentAfterTheEditedValues() {
        // Command 1101 starts with its toggle on and its field at 4. After the field is edited to
        // 8, the sent command must end at the edited value, "G2375/1/8", with nothing from the
        // template added after it.
        session.commandController.sendCommand(main, 1101)
        val dialog = configDialog()
        assertTrue(viewsIn<ToggleButton>(dialog).single().isChecked)
        val edit = viewsIn<EditText>(dialog).single()
        assertEquals("4", edit.text.toString())

        edit.setText("8")
        submit(dialog)

        assertTrue(AndroidHost.waitUntil { scanner.settings["2375"] == "1/8" })
        assertTrue(scanner.commands.contains("G2375/1/8"))
    }

    @Test
    fun aModelSetByTheCallerListsTheBluetoothNamesAndSubmitsAnEditedName() {
        // Setting the model to M300 decides which rows the "Settings" list offers; rows 0 and 1
        // must be the SPP and HID Bluetooth name entries.
        ScannerModel.setModel(main, ScannerModel.getM300())
        session.commandController.sendCommand(main, 0, "Settings")
        val list = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.gs_set_sppbluetoothname), list.listView.adapter.getItem(0).toString())
        assertEquals(main.getString(R.string.gs_set_hidbluetoothname), list.listView.adapter.getItem(1).toString())

        shadowOf(list).clickOnItem(0)
        val dialog = configDialog()
        val edit = viewsIn<EditText>(dialog).single()
        // The current name is read back from the scanner before the field is edited.
        assertEquals("Scanner", edit.text.toString())
        edit.setText("Scanner7")
        submit(dialog)

        assertTrue(AndroidHost.waitUntil { scanner.settings["1070"] == "Scanner7" })
    }

    @Test
    fun aChoiceIsSubmittedAsItsValue() {
        session.commandController.sendCommand(main, 1010)
        val dialog = configDialog()
        // The choice control is found as the only non-toggle Button with text whose direct parent
        // is a LinearLayout. Clicking it opens a list, and row 0 there is submitted as the value
        // "0".
        val choice = viewsIn<Button>(dialog).single { it !is ToggleButton && it.text.isNotEmpty() && it.parent is LinearLayout }
        assertEquals(main.getString(R.string.gs_triggermode_externaledge), choice.text.toString())

        choice.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(main.getString(R.string.gs_triggermode_sequence), choice.text.toString())
        submit(dialog)

        assertTrue(AndroidHost.waitUntil { scanner.settings["2101"] == "0" })
    }

    @Test
    fun functionalCommandsGoOutAsTheyAre() {
        // Commands 11 and 12 go out without any dialog. Between them, the raw commands "a",
        // "G2105/254" and "G1026" must all appear.
        session.commandController.sendCommand(main, 11)
        session.commandController.sendCommand(main, 12)

        assertTrue(AndroidHost.waitUntil { scanner.settings["2105"] == "254" })
        assertTrue(scanner.commands.containsAll(listOf("a", "G2105/254", "G1026")))
    }

    @Test
    fun unaskedBarcodesAndBatteryReportsReachTheListenerAndTheBroadcasts() {
        scanner.sendBarcode("4006381333931")
        // Data the scanner sends without a request comes through onDataReceived and the
        // GetDataAction broadcast with the same text, ending in "\r\r\n".
        assertTrue(AndroidHost.waitUntil { events.contains("data 4006381333931\r\r\n") })
        assertEquals("4006381333931\r\r\n", broadcasts(SdkBroadcastConfig.GetDataAction).last().getStringExtra(SdkBroadcastConfig.GetData))

        // With the ASCII charset, the battery report is passed to onBatteryDataReceived with units
        // attached. No "data [" event may appear, which shows the report was not also passed on as
        // ordinary data.
        SdkReceiveConfig.CurrentCharsetCode = SdkReceiveConfig.CHARSET_ASCII
        scanner.sendBatteryReport(4100, 85)
        assertTrue(AndroidHost.waitUntil { events.contains("battery 4100mV 85%") })
        val battery = broadcasts(SdkBroadcastConfig.GetBatteryDataAction).single()
        assertEquals("85%", battery.getStringExtra(SdkBroadcastConfig.GetBatteryPercentageData))
        assertTrue(events.none { it.startsWith("data [") })
    }

    /**
     * A config dialog is told apart from the list dialogs by having no listView. The wait is
     * needed because it opens only after the scanner's reply to the settings query.
     */
    private fun configDialog(): AlertDialog {
        assertTrue(AndroidHost.waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.listView == null && ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun longPress(view: View) {
        // DOWN is sent, then the main looper is advanced 100 ms past the long-press timeout so the
        // long-press callback runs, and only then is UP sent.
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        AndroidHost.idle()
    }

    /**
     * Idles after the click so that work the dialog posts, such as sending the command, runs
     * before the test checks anything.
     */
    private fun submit(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AndroidHost.idle()
    }

    /**
     * Filters every broadcast the application sent during this test down to one action.
     */
    private fun broadcasts(action: String) = shadowOf(AndroidHost.app).broadcastIntents.filter { it.action == action }
}
