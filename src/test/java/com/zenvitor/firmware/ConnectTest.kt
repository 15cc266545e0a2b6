/*
 * Walks the connect flow from MainActivity's Connect menu item through BluetoothMainActivity and
 * the device list, and checks what the screens show afterwards. Robolectric's shadows stand for
 * the adapter, bond states and GATT, and each test starts from a fresh launch and ends with
 * disconnect. The connections that succeed are SPP, through scanner.attachSpp on the host service,
 * and LE, through scanner.attachLe on the device. The failures covered are a HID-class device, a
 * GATT failure, a failed bond and an LE device without the scanner service; in each, a dialog is
 * shown and the screen stays open with Select device enabled. A silent scanner instead lets the
 * screen finish and leaves a warning on MainActivity.
 */
package com.zenvitor.firmware

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.view.View

import com.zenvitor.firmware.ui.activity.bluetooth.BluetoothDeviceListActivity
import com.zenvitor.firmware.ui.activity.main.MainActivity
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import standin.AndroidHost
import standin.ScannerStandIn

import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * The default adapter is shadowed, so setEnabled and setBondedDevices control what the screens
     * see.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * These values must come back on MainActivity's device info fields.
     */
    private val scanner = ScannerStandIn(model = "X5", firmwareVersion = "2.1.0", bootLoaderVersion = "1.3")
    private lateinit var main: MainActivity

    @Before
    fun start() {
        AndroidHost.prepare()
        main = AndroidHost.launch().get()
    }

    @After
    fun stop() = disconnect(scanner)

    @Test
    fun connectsFromTheMenuAndReadsTheDeviceInfo() {
        scanner.attachSpp(AndroidHost.service)
        // Bluetooth starts off so that the turn-on path is taken. The request is answered by
        // enabling the shadow adapter before delivering RESULT_OK, and the button then stays
        // disabled.
        shadowOf(adapter).setEnabled(false)
        val printer = remoteDevice("00:11:22:33:44:01", "Printer")
        val device = remoteDevice("00:11:22:33:44:55", "Scanner-X5")
        // Only the printer is bonded, so the scanner can only reach the list through the
        // ACTION_FOUND broadcast below.
        shadowOf(adapter).setBondedDevices(setOf(printer))

        val (screen, screenStart) = openConnectScreen(main)
        screen.findViewById<View>(R.id.btnTurnBluetooth)!!.performClick()
        val enable = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        shadowOf(adapter).setEnabled(true)
        shadowOf(screen).receiveResult(enable.intent, Activity.RESULT_OK, null)
        assertFalse(screen.findViewById<View>(R.id.btnTurnBluetooth)!!.isEnabled)

        screen.findViewById<View>(R.id.btnSelectDevice)!!.performClick()
        val (list, listStart) = startedFrom(screen, BluetoothDeviceListActivity::class.java)
        // The broadcast reaches the list's discovery receiver; idling lets the row be added before
        // clickRow looks for it.
        AndroidHost.app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        AndroidHost.idle()
        // Rows read as the name, a newline and the address, so clickRow matches "Scanner-X5" on
        // the first line.
        clickRow(list, "Scanner-X5")
        assertEquals(device.address, shadowOf(list).resultIntent.getStringExtra("Address"))
        // Results are passed back by hand, in the order Android would use: first the list to the
        // screen, and then, once the screen has finished on its own, the screen to MainActivity.
        returnResult(screen, listStart, list)
        assertTrue(AndroidHost.waitUntil { screen.isFinishing })
        returnResult(main, screenStart, screen)

        // The info fields fill only after the scanner's reply is parsed, hence the wait; G2002 in
        // commands shows a query was sent during the connection.
        assertTrue(AndroidHost.waitUntil { text(main, R.id.txvDeviceModel) == "X5" })
        assertEquals("Scanner-X5", text(main, R.id.txvDeviceName))
        assertEquals(device.address, text(main, R.id.txvBluetoothAddress))
        assertEquals("2.1.0", text(main, R.id.txvDeviceFirmwareVersion))
        assertEquals("1.3", text(main, R.id.txvDeviceBootLoaderVersion))
        assertTrue(main.findViewById<View>(R.id.btnCheckUpdate)!!.isEnabled)
        assertTrue(shadowOf(main).optionsMenu.findItem(R.id.menu_id_scan_qr).isVisible)
        assertTrue(scanner.commands.contains("G2002"))
    }

    @Test
    fun refusesAHidDevice() {
        val (screen, _) = openConnectScreen(main)
        // A device with CLASS_HID is refused with a message before any connection; the screen
        // stays open for another choice.
        chooseDevice(screen, remoteDevice("00:11:22:33:44:66", "Keyboard", CLASS_HID))

        assertEquals(screen.getString(R.string.gs_hid_not_suppoort), dialogMessage())
        assertTrue(screen.findViewById<View>(R.id.btnSelectDevice)!!.isEnabled)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun showsAFailedConnection() {
        val device = remoteDevice("00:11:22:33:44:77", "LE-Scanner")
        // DEVICE_TYPE_LE sends the connection through GATT. The test waits for a GATT handle
        // before simulating a state change, because until then there is nothing to notify.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        val (screen, _) = openConnectScreen(main)
        chooseDevice(screen, device)
        assertTrue(AndroidHost.waitUntil { shadowOf(device).bluetoothGatts.isNotEmpty() })

        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED)
        assertTrue(AndroidHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The message carries the GATT status number.
        assertEquals("[GS]Devcie disconnected with status:${BluetoothGatt.GATT_FAILURE}", dialogMessage())
        assertTrue(screen.findViewById<View>(R.id.btnSelectDevice)!!.isEnabled)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun warnsWhenTheScannerDoesNotAnswer() {
        // With silent set, the connection itself completes and the screen finishes, but no info
        // reply arrives. MainActivity then warns and keeps Check update disabled.
        scanner.silent = true
        scanner.attachSpp(AndroidHost.service)
        val (screen, started) = openConnectScreen(main)
        chooseDevice(screen, remoteDevice("00:11:22:33:44:55", "Scanner-X5"))
        assertTrue(AndroidHost.waitUntil { screen.isFinishing })
        returnResult(main, started, screen)

        assertTrue(AndroidHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(main.getString(R.string.please_check_scanner_ota_support), dialogMessage())
        assertFalse(main.findViewById<View>(R.id.btnCheckUpdate)!!.isEnabled)
    }

    @Test
    fun pairsFirstInSecureMode() {
        // In secure mode the device must be bonded before connecting, so choosing it shows a
        // progress dialog and waits for the bond broadcast.
        SdkContext.performInsecureSppConnection = false
        scanner.attachSpp(AndroidHost.service)
        val device = remoteDevice("00:11:22:33:44:55", "Scanner-X5")
        val (screen, _) = openConnectScreen(main)
        chooseDevice(screen, device)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The bond state is set before the broadcast so that a read of the device's bond state
        // agrees with what the broadcast says.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        bondStateChanged(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED)
        assertTrue(AndroidHost.waitUntil { screen.isFinishing })
        assertEquals(device.address, shadowOf(screen).resultIntent.getStringExtra("Address"))
    }

    @Test
    fun showsAFailedPairing() {
        SdkContext.performInsecureSppConnection = false
        val device = remoteDevice("00:11:22:33:44:55", "Scanner-X5")
        val (screen, _) = openConnectScreen(main)
        chooseDevice(screen, device)
        val progress = ShadowDialog.getLatestDialog()

        // A change from BONDED to NONE counts as a failed pairing: the progress dialog is
        // dismissed and a new dialog is shown.
        bondStateChanged(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE)
        assertFalse(progress.isShowing)
        assertTrue(latestDialog().isShowing)
        assertTrue(screen.findViewById<View>(R.id.btnSelectDevice)!!.isEnabled)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun connectsAnLeScannerAndReadsItsReply() {
        val device = remoteDevice("00:11:22:33:44:88", "LE-Scanner")
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        // attachLe makes the device's GATT answer as the scanner, so connectScanner can wait for
        // the model field as it does for SPP.
        scanner.attachLe(device)

        connectScanner(main, device)
        assertEquals("2.1.0", text(main, R.id.txvDeviceFirmwareVersion))
        assertEquals("1.3", text(main, R.id.txvDeviceBootLoaderVersion))
    }

    @Test
    fun showsAnLeDeviceWithoutTheScannerServiceAsFailed() {
        val device = remoteDevice("00:11:22:33:44:99", "LE-Thermometer")
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        val (screen, _) = openConnectScreen(main)
        chooseDevice(screen, device)
        assertTrue(AndroidHost.waitUntil { shadowOf(device).bluetoothGatts.isNotEmpty() })
        val thermometer = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb")
        // The GATT is given only this one service, so service discovery cannot find what the SDK
        // looks for.
        shadowOf(shadowOf(device).bluetoothGatts[0]).addDiscoverableService(BluetoothGattService(thermometer, 0))
        // A real link comes up once the app holds its GATT handle.
        Thread.sleep(100)

        // The link reports a successful connection; the failure must then come from the missing
        // service, shown as the dialog below.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertTrue(waitForDialog("[GS]LE service or characteristic not found"))
    }

    @Test
    fun connectingBeforeTheSessionStartsIsOnlyLogged() {
        // The session is built directly and never started. The test passes as long as connect
        // throws nothing.
        BluetoothConnectSession(main).connect()
    }

    /**
     * Sends the bond change as the system would, with both the previous and the new state, and
     * idles so the receivers run before the test checks dialogs.
     */
    private fun bondStateChanged(device: BluetoothDevice, from: Int, to: Int) {
        AndroidHost.app.sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, from)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, to)
        )
        AndroidHost.idle()
    }
}
