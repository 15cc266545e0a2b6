/*
 * The steps the job tests share: devices, moving between activities as Android does, and dialogs.
 */
package com.zenvitor.firmware

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.base.FileDialog
import com.zenvitor.firmware.ui.activity.bluetooth.BluetoothMainActivity
import com.zenvitor.firmware.ui.activity.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog

import standin.AndroidHost
import standin.ScannerStandIn

import java.io.File

/** Device classes: a scanner in SPP mode, and a keyboard (HID). */
const val CLASS_SCANNER = 0x1F00
const val CLASS_HID = 0x540

fun remoteDevice(address: String, name: String, deviceClass: Int = CLASS_SCANNER): BluetoothDevice {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    shadowOf(device).setName(name)
    val parcel = Parcel.obtain()
    parcel.writeInt(deviceClass)
    parcel.setDataPosition(0)
    shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
    parcel.recycle()
    return device
}

/** The activity that parent started for a result, built and resumed, with the start request. */
fun <T : Activity> startedFrom(parent: Activity, type: Class<T>): Pair<T, ShadowActivity.IntentForResult> {
    val started = shadowOf(parent).nextStartedActivityForResult
    assertEquals(type.name, started.intent.component!!.className)
    return Robolectric.buildActivity(type, started.intent).setup().get() to started
}

/** Hands child's result back to parent as Android does when child finishes. */
fun returnResult(parent: Activity, started: ShadowActivity.IntentForResult, child: Activity) {
    shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    AndroidHost.idle()
}

/** Clicks the list row that reads text, or whose first line does. */
fun clickRow(activity: Activity, text: String) {
    val list = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
    shadowOf(list).performItemClick(rows(activity).indexOfFirst { it == text || it.startsWith("$text\n") })
    AndroidHost.idle()
}

/** Walks a FileDialog from wherever it opened up to the root, then down to file, and picks it. */
fun pickFile(dialog: FileDialog, file: File) {
    while (rows(dialog).contains("..")) clickRow(dialog, "..")
    file.absoluteFile.parentFile!!.path.split('/').filter { it.isNotEmpty() }.forEach { clickRow(dialog, "$it/") }
    clickRow(dialog, file.name)
}

fun rows(activity: Activity): List<String> {
    val list = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
    return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
}

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

fun dialogMessage(dialog: AlertDialog = latestDialog()): String =
    dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

fun clickButton(dialog: AlertDialog, which: Int = DialogInterface.BUTTON_POSITIVE) {
    dialog.getButton(which).performClick()
    AndroidHost.idle()
}

/** Menu Connect on the main screen: the Bluetooth screen it opens, with its start request. */
fun openConnectScreen(main: MainActivity): Pair<BluetoothMainActivity, ShadowActivity.IntentForResult> {
    shadowOf(main).clickMenuItem(R.id.menu_id_connect)
    return startedFrom(main, BluetoothMainActivity::class.java)
}

/** Select device on the Bluetooth screen, answered as the device list answers for device. */
fun chooseDevice(screen: BluetoothMainActivity, device: BluetoothDevice) {
    screen.findViewById<View>(R.id.btnSelectDevice)!!.performClick()
    val started = shadowOf(screen).nextStartedActivityForResult
    val result = Intent().putExtra("Address", device.address).putExtra("Name", device.name)
    shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result)
    AndroidHost.idle()
}

/** Connects device from the menu and waits until the scanner's reply fills the model field. */
fun connectScanner(main: MainActivity, device: BluetoothDevice): BluetoothMainActivity {
    val (screen, started) = openConnectScreen(main)
    chooseDevice(screen, device)
    assertTrue(AndroidHost.waitUntil { screen.isFinishing })
    returnResult(main, started, screen)
    assertTrue(AndroidHost.waitUntil { text(main, R.id.txvDeviceModel) != main.getString(R.string.unknown) })
    return screen
}

fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id)!!.text.toString()

/** Waits until the latest alert dialog shows a message that matches. */
fun waitForDialog(timeoutMillis: Long = 20000, matches: (String) -> Boolean): Boolean =
    AndroidHost.waitUntil(timeoutMillis) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
        dialog != null && dialog.isShowing && matches(dialogMessage(dialog))
    }

fun waitForDialog(message: String): Boolean = waitForDialog { it == message }

/** The views of type T in a dialog's custom view. */
inline fun <reified T : View> viewsIn(dialog: Dialog): List<T> =
    allViews(dialog.findViewById<View>(android.R.id.custom)!!).filterIsInstance<T>()

fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

/** Ends the app's connection, as the scanner switching off would, then stops the stand-in. */
fun disconnect(scanner: ScannerStandIn) {
    AppContext.instance.scannerConnectSession.disconnect()
    AndroidHost.waitUntil(2000) { !AppContext.instance.scannerConnectSession.isConnected }
    scanner.stop()
}

/** Open file, choose the firmware in the file dialog and confirm. */
fun upgradeFrom(main: MainActivity, firmware: File) {
    File(firmware.parentFile, "notes.txt").writeText("not firmware")
    shadowOf(main).clickMenuItem(R.id.menu_id_open_file)
    val (dialog, started) = startedFrom(main, FileDialog::class.java)
    pickFile(dialog, firmware)
    returnResult(main, started, dialog)
    clickButton(latestDialog())
}
