/*
 * Tests the update check, the download and the QR-code path against UpdateServerStandIn, which
 * serves the files of a temporary folder, with ScannerStandIn reporting model X5, firmware 2.1.0
 * and boot loader 1.3. Setup writes three packages named model_bootloader_version, plus a release
 * note for the newest. It then starts the server, launches the app and connects the scanner over
 * SPP, and teardown undoes both. The tests cover an offer that is accepted, no newer firmware, an
 * MD5 mismatch, a local file after a download, and QR codes with and without JSON.
 */
package com.zenvitor.firmware

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.View

import com.Zxing.CaptureActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zenvitor.firmware.ui.activity.main.MainActivity

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import standin.UpdateServerStandIn

import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The tests rely on this model and boot loader: the 2.0.0 package is older and the M300
     * package is another model, so only X5_1.3_2.2.0 is ever offered.
     */
    private val scanner = ScannerStandIn(model = "X5", firmwareVersion = "2.1.0", bootLoaderVersion = "1.3")
    private lateinit var server: UpdateServerStandIn
    private lateinit var newest: File
    private lateinit var main: MainActivity

    @Before
    fun connect() {
        // newest is kept so that tests can compare, delete or overwrite the one package that gets
        // offered.
        newest = firmware("X5_1.3_2.2.0", 2500)
        File(folder.root, "X5_1.3_2.2.0.txt").writeText("Faster decoding")
        firmware("X5_1.3_2.0.0", 1000)
        firmware("M300_1.0_9.0.0", 1000)
        server = UpdateServerStandIn(folder.root)
        AndroidHost.prepare()
        main = AndroidHost.launch().get()
        // The scanner thread is started before the connect, so it is already polling for the
        // connect thread's socket when that socket appears.
        scanner.attachSpp(AndroidHost.service)
        connectScanner(main, remoteDevice("00:11:22:33:44:55", "Scanner-X5"))
    }

    @After
    fun stop() {
        disconnect(scanner)
        server.stop()
    }

    @Test
    fun checksDownloadsVerifiesAndUpgrades() {
        main.findViewById<View>(R.id.btnCheckUpdate)!!.performClick()
        assertTrue(waitForDialog { it.contains("2.2.0") })
        val offer = dialogMessage()
        // The offer is expected to show the scanner's current version 2.1.0 after a colon, and the
        // release note.
        assertTrue(offer.contains(":2.1.0") && offer.contains("Faster decoding"))
        clickButton(latestDialog())

        assertTrue(waitForDialog(main.getString(R.string.firmware_upgrade_success_info)))
        // received is cut to the size in block 0, so equal bytes mean the whole package arrived
        // and nothing more.
        assertArrayEquals(newest.readBytes(), scanner.received.toByteArray())
    }

    @Test
    fun aFileChosenAfterADownloadIsNotCheckedAgainstTheDownloadsMd5() {
        main.findViewById<View>(R.id.btnCheckUpdate)!!.performClick()
        assertTrue(waitForDialog { it.contains("2.2.0") })
        clickButton(latestDialog())
        assertTrue(waitForDialog(main.getString(R.string.firmware_upgrade_success_info)))

        // The file is 1500 bytes from seed 3, in a new folder, so its bytes differ from the
        // download it follows.
        val local = File(folder.newFolder("local"), "X5_1.3_2.3.0.bin").apply { writeBytes(Random(3).nextBytes(1500)) }
        upgradeFrom(main, local)
        // The success text is the same as after the first upgrade, so the file name is also
        // checked, to be sure this dialog belongs to the local file.
        assertTrue(waitForDialog { it == main.getString(R.string.firmware_upgrade_success_info) && scanner.receivedFileName == local.name })
        assertArrayEquals(local.readBytes(), scanner.received.toByteArray())
    }

    @Test
    fun saysSoWhenThereIsNoNewerFirmware() {
        // Only the older package and the other model's package remain.
        newest.delete()
        main.findViewById<View>(R.id.btnCheckUpdate)!!.performClick()

        assertTrue(waitForDialog(main.getString(R.string.no_firmware_new_upgrade)))
    }

    @Test
    fun refusesAPackageWhoseMd5Differs() {
        main.findViewById<View>(R.id.btnCheckUpdate)!!.performClick()
        assertTrue(waitForDialog { it.contains("2.2.0") })
        // The package is rewritten between the offer and the accept. The app must then report
        // invalid content and never send G2000, the command that starts the scanner's boot loader.
        newest.writeBytes(Random(7).nextBytes(2500))
        clickButton(latestDialog())

        assertTrue(waitForDialog(main.getString(R.string.invalid_file_conent)))
        assertTrue(scanner.commands.none { it == "G2000" })
    }

    @Test
    fun firmwareDownloadQrCodeLeadsToTheCheck() {
        shadowOf(main).clickMenuItem(R.id.menu_id_scan_qr)
        val (capture, started) = startedFrom(main, CaptureActivity::class.java)
        // Reflection reads the private camera that CaptureActivity opened in onResume.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(capture) as Camera
        // onPreviewFrame builds its luminance source from previewSize, so this must match the
        // 320×240 frame passed below.
        camera.parameters = camera.parameters.apply { setPreviewSize(320, 240) }
        shadowOf(camera).invokePreviewCallback(qrFrame("""{"type":"FirmwareDownload","downloadId":"X5_1.3_2.2.0"}""", 320, 240))
        assertEquals(Activity.RESULT_OK, shadowOf(capture).resultCode)
        // CaptureActivity has set RESULT_OK with the decoded text in the "barcode" extra;
        // returnResult delivers that result to main.
        returnResult(main, started, capture)

        assertTrue(waitForDialog { it.contains("2.2.0") })
        assertTrue(dialogMessage().contains("Faster decoding"))
    }

    @Test
    fun warnsOfACodeThatIsNotJson() {
        shadowOf(main).clickMenuItem(R.id.menu_id_scan_qr)
        val started = shadowOf(main).nextStartedActivityForResult
        // The camera is skipped here: the result is delivered directly, with plain text that is
        // not JSON.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("barcode", "hello scanner"))
        AndroidHost.idle()

        assertTrue(latestDialog().isShowing)
        assertEquals(main.getString(android.R.string.dialog_alert_title), shadowOf(latestDialog()).title)
    }

    /**
     * The seed is the size, so files of the same size hold the same bytes; the 2.0.0 and M300
     * packages, both 1000 bytes, are identical.
     */
    private fun firmware(name: String, size: Int) =
        File(folder.root, "$name.bin").apply { writeBytes(Random(size).nextBytes(size)) }

    /** An NV21 camera frame showing text as a QR code: black is luma 0, white 255. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // For 320×240 the first 76800 bytes are luma, set to white (-1 is 0xFF), and the remaining
        // 38400 are chroma, set to neutral (-128 is 0x80), for 115200 in all.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        for (y in 0 until 200) for (x in 0 until 200) {
            // The 200×200 code is placed at x 60..259 and y 20..219, so it fits inside 320×240
            // with a white border on every side.
            if (matrix[x, y]) frame[(y + 20) * width + x + 60] = 0
        }
        return frame
    }
}
