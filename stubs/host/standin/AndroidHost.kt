/*
 * Stand-in for the Android system around the app, on Robolectric, the host here. It does the part
 * Android does when the app starts from the launcher: grants the permissions the app asks for,
 * allows drawing over other apps, turns Bluetooth on and binds BluetoothConnectService, then
 * launches MainActivity from the launcher intent. Robolectric's main looper only runs when idled,
 * so waitUntil idles it while the app's threads and the stand-ins work.
 */
package standin

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.zenvitor.firmware.R
import com.zenvitor.firmware.ui.activity.main.MainActivity
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

object AndroidHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The service instance that binds to the app's BluetoothConnectSession. */
    lateinit var service: BluetoothConnectService
        private set

    fun prepare(grantPermissions: Boolean = true) {
        if (grantPermissions) {
            val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        }
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        service = Robolectric.setupService(BluetoothConnectService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothConnectService::class.java), service.onBind(Intent())
        )
    }

    fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until condition holds; false when timeoutMillis passes first. */
    fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        idle()
        return condition()
    }

    /** What the main screen shows, one line a field. */
    fun describe(activity: MainActivity): String {
        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text
        fun enabled(id: Int) = if (activity.findViewById<View>(id)!!.isEnabled) "enabled" else "disabled"
        val menu = shadowOf(activity).optionsMenu
        val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title!! }
        return """
            |${activity.title} ${text(R.id.txvAppVersion)}
            |Device name: ${text(R.id.txvDeviceName)}
            |Address: ${text(R.id.txvBluetoothAddress)}
            |Model: ${text(R.id.txvDeviceModel)}
            |Firmware: ${text(R.id.txvDeviceFirmwareVersion)}
            |Boot loader: ${text(R.id.txvDeviceBootLoaderVersion)}
            |Check Update: ${enabled(R.id.btnCheckUpdate)}
            |Stop: ${enabled(R.id.btnStopUpgrade)}
            |Menu: $items
            """.trimMargin()
    }
}
