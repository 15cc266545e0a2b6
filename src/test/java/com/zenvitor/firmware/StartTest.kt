/*
 * Launches the app through AndroidHost and checks the first screen and the permission path. With
 * permissions granted, the scanner session runs, one service is bound and the device fields read
 * "Unknown". When every runtime permission is refused, a warning dialog appears and only its
 * button finishes the activity.
 */
package com.zenvitor.firmware

import android.content.pm.PackageManager
import android.widget.Button
import android.widget.TextView

import com.zenvitor.firmware.system.base.AppContext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import standin.AndroidHost

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherStartsTheSessionAndShowsAnUnknownDevice() {
        AndroidHost.prepare()
        val activity = AndroidHost.launch().get()

        val session = AppContext.instance.scannerConnectSession
        assertTrue(session.isRunning)
        // AndroidHost.prepare registers BluetoothConnectService for bindService, so exactly one
        // bound connection means the launch bound that service once.
        assertEquals(1, shadowOf(AndroidHost.app).boundServiceConnections.size)
        assertEquals("1.0.0", activity.findViewById<TextView>(R.id.txvAppVersion)!!.text.toString())
        for (id in listOf(R.id.txvDeviceModel, R.id.txvDeviceFirmwareVersion, R.id.txvDeviceBootLoaderVersion)) {
            assertEquals("Unknown", activity.findViewById<TextView>(id)!!.text.toString())
        }
        assertFalse(activity.findViewById<Button>(R.id.btnCheckUpdate)!!.isEnabled)
        assertFalse(activity.findViewById<Button>(R.id.btnStopUpgrade)!!.isEnabled)
    }

    @Test
    fun refusedPermissionsWarnAndFinish() {
        AndroidHost.prepare(grantPermissions = false)
        val activity = AndroidHost.launch().get()
        val request = shadowOf(activity).lastRequestedPermission

        // Answering every requested permission with PERMISSION_DENIED stands for the user refusing
        // them all.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // The warning is posted to the main looper, which Robolectric runs only when idled.
        AndroidHost.idle()
        val warning = latestDialog()
        assertEquals(activity.getString(R.string.permissions_not_granted), dialogMessage(warning))
        // The activity stays open until the dialog's button is clicked.
        assertFalse(activity.isFinishing)
        clickButton(warning)
        assertTrue(activity.isFinishing)
    }
}
