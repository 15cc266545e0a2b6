/*
 * Runs a scanner firmware upgrade: after permissions and the overlay grant it opens a Bluetooth
 * session and reads the device's model and versions. It picks a firmware file through an update
 * check, a QR code or a file picker, sends a command that switches the device to a receive mode,
 * and streams the file with YModem. mCurrentDFUStep records where that flow stands, and the SDK's
 * command and raw-byte callbacks both read it to decide what each reply means. Bytes arriving
 * while isWritingMode is set go to the YModem instance, and every frame sent or received is logged
 * on screen and to a file.
 */
package com.zenvitor.firmware.ui.activity.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import com.Zxing.CaptureActivity
import com.alibaba.fastjson.JSON
import com.zenvitor.firmware.R
import com.zenvitor.firmware.support.bean.UpgradeInfo
import com.zenvitor.firmware.support.inject.ViewInject
import com.zenvitor.firmware.support.kotlinext.ifNullTrim
import com.zenvitor.firmware.support.task.AsTask
import com.zenvitor.firmware.support.upgrade.UpdateManager
import com.zenvitor.firmware.support.utils.AppLogUtils
import com.zenvitor.firmware.support.utils.DateTimeUtils
import com.zenvitor.firmware.support.utils.MessageBox
import com.zenvitor.firmware.support.utils.OtaUtils
import com.zenvitor.firmware.support.utils.PermissionUtils
import com.zenvitor.firmware.support.utils.Utils
import com.zenvitor.firmware.support.ymoderm.YModem
import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.base.BaseActivity
import com.zenvitor.firmware.ui.activity.base.FileDialog
import com.zenvitor.firmware.ui.activity.bluetooth.BluetoothMainActivity
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession

import java.io.File
import java.io.FileWriter

/**
 * Implements OnRequestPermissionsResultCallback so the results of the
 * ActivityCompat.requestPermissions calls in onCreate come back to onRequestPermissionsResult
 * below.
 */
class MainActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    @ViewInject(id = R.id.txtTransactionLog)
    private lateinit var mTxtTransactionLog: TextView

    @ViewInject(id = R.id.txtDeviceData)
    private lateinit var mTxtDeviceData: TextView

    @ViewInject(id = R.id.btnStopUpgrade)
    private lateinit var mBtnStopUpdate: Button

    @ViewInject(id = R.id.btnCheckUpdate)
    private lateinit var mBtnCheckUpdate: Button

    @ViewInject(id = R.id.tvProgressValue)
    private lateinit var mTvProgressValue: TextView

    @ViewInject(id = R.id.progress_bar)
    private lateinit var mProgressBar: ProgressBar

    @ViewInject(id = R.id.layProgressBarContainer)
    private lateinit var mProgressBarContainer: ViewGroup

    @ViewInject(id = R.id.loadingMask)
    private lateinit var mLoadingMask: ProgressBar

    /**
     * Internal rather than private, so other classes in the module can set the progress text
     * during a transfer.
     */
    @ViewInject(id = R.id.tvProgressInfo)
    internal lateinit var mTvProgressInfo: TextView

    @ViewInject(id = R.id.txtErrorLog)
    private lateinit var mTxtErrorLog: TextView

    @ViewInject(id = R.id.layLogContainer)
    private lateinit var mLayLogContainer: ViewGroup

    @ViewInject(id = R.id.txvAppVersion)
    private lateinit var mTxvAppVersion: TextView

    @ViewInject(id = R.id.txvBluetoothAddress)
    private lateinit var mTxvBluetoothAddress: TextView

    @ViewInject(id = R.id.txvDeviceName)
    private lateinit var mTxvDeviceName: TextView

    @ViewInject(id = R.id.txvDeviceModel)
    private lateinit var mTxvDeviceModel: TextView

    @ViewInject(id = R.id.txvDeviceFirmwareVersion)
    private lateinit var mTxvDeviceFirmwareVersion: TextView

    @ViewInject(id = R.id.txvDeviceBootLoaderVersion)
    private lateinit var mTxvDeviceBootLoaderVersion: TextView

    /**
     * Becomes true only after the Bluetooth session has been started in proceedActivityCreation;
     * onDestroy checks it before stopping YModem and ending the session, since neither exists on
     * the permission-denied path.
     */
    private var mHasInitialized: Boolean = false
    /**
     * Null until startTransmission builds it; the raw-byte handler, onDataReceivedFromBLE and
     * writeTransactionLog dereference it with !!, so they rely on a transfer having started.
     */
    private var mYModem: YModem? = null
    /**
     * Holds one of the DFU_STEP_* values from the companion object; the listener callbacks branch
     * on it, so it must be set before the command whose reply it should match.
     */
    internal var mCurrentDFUStep = DFU_STEP_CONNECT_DEVICE
    /**
     * Empty until the device-info reply arrives; while blank it hides the QR menu item in
     * non-debug builds, and it is the model passed to UpdateManager and compared with the server's
     * model.
     */
    private var mDeviceModel = ""
    /**
     * Internal so other classes in the module can read or set it; compared with the server version
     * before an upgrade to ask for confirmation when they match.
     */
    internal var mDeviceFirmwareVersion = ""
    private var mDeviceBootLoaderVersion = ""
    /**
     * Set by AppUpdateCallback when a download completes, and to an empty checksum when a file is
     * chosen; its md5Checksum, or null when this field is null, is handed to the YModem builder.
     */
    internal var mUpgradeInfo: UpgradeInfo? = null
    /**
     * Every path assigns this before calling sendDfuCommand, and startTransmission opens the file
     * it names once the device asks for data.
     */
    internal var mFirmwarePath: String? = null
    /**
     * Filled in proceedActivityCreation from AppContext.LOG_FOLDER and the current date, so all
     * runs that get the same date value append to one file.
     */
    private var mDfuLogFile = ""
    internal var mUpdateManager: UpdateManager? = null

    /**
     * Set when an ACK arrives during YModem step 1 or 3 and cleared when the next byte is
     * forwarded with that ACK in front of it; reset whenever a transmission starts.
     */
    private var ackReceived = false
    private var firstACKSent = false
    /**
     * Gates whether raw bytes reach YModem; true from startTransmission until onStopClick or a new
     * device connection clears it.
     */
    internal var isWritingMode = false

    /**
     * All four permissions are requested together under REQUEST_USER_PERMISSION; if
     * PermissionUtils.verifyPermissions rejects the results, the activity finishes after a
     * warning.
     */
    private val PERMISSIONS = arrayOf(
        "android.permission.CAMERA",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.BLUETOOTH_CONNECT"
    )

    /**
     * Only configures the SDK and permissions; the session itself is created in
     * proceedActivityCreation, reached either directly through checkOverlayPermission or later
     * from the permission and overlay result callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // These SDK flags are set before proceedActivityCreation creates any session.
        SdkContext.isShowCommandNoResponseMsg = false
        SdkContext.isShowCommandSendingMask = false
        SdkContext.performInsecureSppConnection = true

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        mTxvAppVersion.text = pInfo!!.versionName

        // Three paths: show a rationale dialog first, request directly, or skip straight to the
        // overlay check when nothing needs asking.
        if (PermissionUtils.shouldRequestPermissions(this, PERMISSIONS)) {
            val shouldShowRequestPermission = PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSIONS)
            if (shouldShowRequestPermission) {
                // Show rationale dialog
                val dialogTitle = getString(R.string.permission_dialog_title)
                val dialogMessage = getString(R.string.permission_dialog_message)
                val builder =  MessageBox.newAlertDialogBuilder(this,dialogTitle, dialogMessage)
                builder.setPositiveButton(
                    getString(R.string.action_grant_permission)
                ) { dialog, id ->
                    // Prompts the user with a dialog to grant permission
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_USER_PERMISSION);
                }
                // Made non-cancelable so the dialog can only be left through the grant button,
                // whose request result then arrives in onRequestPermissionsResult.
                val alertDialog = builder.create()
                alertDialog.show()
                alertDialog.setCancelable(false)
            } else {
                // Request permission.
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_USER_PERMISSION)
            }
        } else {
            checkOverlayPermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // In non-debug builds the QR item appears only once a device model is known;
        // onCommandCallback calls invalidateOptionsMenu after reading the model so this runs
        // again.
        if (!Utils.isAppInDebugMode(this)) {
            val qrScanItem = menu.findItem(R.id.menu_id_scan_qr)
            qrScanItem.isVisible = !mDeviceModel.isBlank()
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each menu action opens another activity for a result, which onActivityResult picks
            // up by its request code.
            R.id.menu_id_connect -> {
                val intent = Intent(this, BluetoothMainActivity::class.java)
                startActivityForResult(intent, REQUEST_CONNECT_BLUETOOTH_DEVICE)
            }
            R.id.menu_id_open_file -> openFirmwareFile()
            R.id.menu_id_scan_qr -> scanQrCode()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only this activity's own permission request code is handled; any other code goes to the
        // superclass.
        when (requestCode) {
            REQUEST_USER_PERMISSION -> {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    MessageBox.showToastMessage(this, R.string.permissions_available)
                    // A full grant continues to the overlay check, the second gate before the
                    // session is created.
                    checkOverlayPermission()
                } else {
                    MessageBox.showWarningMessage(this, R.string.permissions_not_granted) {
                        finish()
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on the request code: device connection, file choice, overlay grant, or QR
        // scan.
        when (requestCode) {
            REQUEST_CONNECT_BLUETOOTH_DEVICE -> {
                if (resultCode == RESULT_OK) {
                    try {
                        // The Address and Name extras pass through ifNullTrim before being shown.
                        mTxvBluetoothAddress.text = ifNullTrim(data?.getStringExtra("Address"))
                        mTxvDeviceName.text = ifNullTrim(data?.getStringExtra("Name"))
                        // Cleared so bytes from the newly connected device are not fed to a YModem
                        // instance left over from an earlier transfer.
                        isWritingMode = false

                        // The listener is installed before the command goes out, so its reply or
                        // timeout reaches onCommandCallback or onCommandNoResponse.
                        initBluetoothCommListener()
                        mTvProgressInfo.text = getString(R.string.scanner_connected)
                        showLoadingMask("")
                        // Reset to unknown until the device-info reply fills them in.
                        mTxvDeviceModel.text = getString(R.string.unknown)
                        mTxvDeviceFirmwareVersion.text = getString(R.string.unknown)
                        mTxvDeviceBootLoaderVersion.text = getString(R.string.unknown)

                        // Setting the step before sending makes the reply parse as
                        // model#firmware#bootloader, and a timeout shows the OTA-support warning.
                        mCurrentDFUStep = DFU_STEP_CONNECT_READ_DEVICE_INFO
                        AppContext.instance.scannerConnectSession.commandController.sendCommand(this, 110, "", false)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        AppLogUtils.logError("REQUEST_CONNECT_BLUETOOTH_DEVICE", ex)
                        MessageBox.showWarningMessage(this, Utils.getErrorMessage(ex))
                    }
                }
            }
            REQUEST_SELECT_FILE -> {
                // Only a result that carries extras and a non-null path leads to the confirmation
                // dialog.
                if (resultCode == RESULT_OK && data?.getExtras() != null) {
                    val filePath = data.getStringExtra(FileDialog.RESULT_PATH)
                    if (filePath != null) {
                        val dialogTitle = getString(R.string.dialog_confirm_title)
                        val dialogMessage = getString(R.string.msg_confirm_for_firmware_file_upgrade)
                        val okButtonText = getString(android.R.string.yes)
                        // mFirmwarePath is assigned only inside the confirm listener, so
                        // cancelling leaves the previous path and step untouched.
                        val confirmClickListener = DialogInterface.OnClickListener { dialog, which ->
                            val upgradeInfo = UpgradeInfo()
                            upgradeInfo.model = ""
                            upgradeInfo.md5Checksum = ""
                            mUpgradeInfo = upgradeInfo
                            mFirmwarePath = filePath
                            sendDfuCommand()
                        }
                        val cancelButtonText = getString(android.R.string.no)
                        MessageBox.showConfirmBox(
                            this, dialogTitle, dialogMessage,
                            okButtonText, confirmClickListener,
                            cancelButtonText, null
                        )
                    }
                }
            }
            // Runs proceedActivityCreation whatever the result code of the overlay settings
            // screen.
            REQUEST_OVERLAY_PERMISSION_CODE -> proceedActivityCreation()
            REQUEST_CODE_BARCODE_SCAN -> {
                // The scanned text passes through ifNullTrim before processQrCode parses it as
                // JSON.
                if (resultCode == RESULT_OK && data != null) {
                    var barcode = data.getStringExtra("barcode")
                    processQrCode(ifNullTrim(barcode))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this guard, the path where permissions were refused would touch a session that
        // was never created.
        if (mHasInitialized) {
            mYModem?.stop()
            AppContext.instance.scannerConnectSession.endSession()
        }
    }

    /**
     * Check overlay permission
     */
    private fun checkOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23 (M), so older devices go straight on to
        // proceedActivityCreation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The user's choice returns through onActivityResult under
                // REQUEST_OVERLAY_PERMISSION_CODE, which then calls proceedActivityCreation.
                PermissionUtils.showOverlayPermissionDialog(this, REQUEST_OVERLAY_PERMISSION_CODE)
            } else {
                proceedActivityCreation()
            }
        } else {
            proceedActivityCreation()
        }
    }

    /**
     * Creates and starts the Bluetooth session; mHasInitialized is set only after startSession
     * returns, so a failure before that leaves onDestroy from ending the session.
     */
    private fun proceedActivityCreation() {
        try {
            // AppContext is initialised before the session is stored into it.
            AppContext.instance.init()
            AppContext.instance.scannerConnectSession = BluetoothConnectSession(this)

            AppContext.instance.scannerConnectSession.startSession()

            mHasInitialized = true

            // Both buttons start disabled: Check Update is enabled once the device info arrives,
            // and Stop is enabled when a transmission starts.
            mBtnStopUpdate.isEnabled = false
            mBtnCheckUpdate.isEnabled = false

            mBtnCheckUpdate.setOnClickListener { checkAndUpgrade() }
            mBtnStopUpdate.setOnClickListener { onStopClick() }

            // ScrollingMovementMethod lets these log text views scroll by touch.
            mTxtDeviceData.movementMethod = ScrollingMovementMethod()
            mTxtTransactionLog.movementMethod = ScrollingMovementMethod()
            mTxtErrorLog.movementMethod = ScrollingMovementMethod()
            // The log path must be set before clearDFULogs or writeDfuLog run, as both use it.
            mDfuLogFile = AppContext.LOG_FOLDER + "log_dfu_${DateTimeUtils.getCurrentDate()}.txt"
            // Old log files are handed to AsTask with RemoveOldLogs and ShowRemoveOldLogsError.
            removeOldLogs()

        } catch (ex: Exception) {
            ex.printStackTrace()
            AppLogUtils.logError("proceedActivityCreation", ex)
            MessageBox.showWarningMessage(this, Utils.getErrorMessage(ex))
        }
    }

    private fun initBluetoothCommListener() {
        // Called on every successful connect result, so the listener is installed again for each
        // new device.
        var connectSession = AppContext.instance.scannerConnectSession
        connectSession.setConnectListener(object : CommunicateListener {
            override fun onRawDataReceiveError(errorMessage: String, hexData: String) {
                AppLogUtils.logInfo("Bluetooth_onRawDataReceiveError:${errorMessage}");
            }

            // Each byte is handled one of three ways: the 'C' that starts the transfer, a byte
            // logged during the DFU command step, or a byte forwarded to YModem while writing.
            override fun onRawDataReceived(data: Byte) {
                super.onRawDataReceived(data)
                try {
                    // The device's 'C' after the IAP reply triggers the transfer; the step moves
                    // off WAITING first so a later 'C' does not start it twice, and this byte is
                    // not passed to YModem.
                    if (mCurrentDFUStep == DFU_STEP_WAITING_FOR_DFU_YMODEM && data == YModem.CRC_REQUEST) {
                        mCurrentDFUStep = DFU_STEP_IDLE
                        // the device requested the YModem transfer
                        startTransmission()
                    } else {
                        // While the DFU command is pending, raw bytes are only logged; the
                        // command's answer is handled in onCommandCallback.
                        if (mCurrentDFUStep == DFU_STEP_CONNECT_SEND_DFU_COMMAND) {
                            AppLogUtils.logInfo("[DFU]{G2000} Response: ${data.toString()}");
                        } else if (isWritingMode) {
                            // An ACK outside steps 1 and 3 is forwarded at once. In those steps it
                            // is held back, so bytes 0x06 then 0x43 arriving separately are
                            // forwarded together as [0x06, 0x43].
                            if (data == YModem.ACK) {
                                if (mYModem!!.currStep != YModem.STEP_FILE_NAME && mYModem!!.currStep != YModem.STEP_EOT) {
                                    val message = byteArrayOf(YModem.ACK)
                                    writeDataReceivedLog(message)
                                    onDataReceivedFromBLE(message)
                                    return
                                }
                                // During the SOH and EOT steps the ACK is held back and sent with the next byte
                                ackReceived = true
                            } else {
                                var message = byteArrayOf(data)
                                // Prepends the held ACK to the next byte only while YModem is
                                // still in step 1 or 3.
                                if (ackReceived && (mYModem!!.currStep == YModem.STEP_FILE_NAME || mYModem!!.currStep == YModem.STEP_EOT)) {
                                    ackReceived = false
                                    message = byteArrayOf(
                                        YModem.ACK,
                                        data
                                    )
                                }

                                writeDataReceivedLog(message)
                                onDataReceivedFromBLE(message)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Exceptions are logged and shown as a warning; the byte that caused one is
                    // dropped.
                    ex.printStackTrace()
                    AppLogUtils.logError("onRawDataReceived", ex)
                    MessageBox.showWarningMessage(this@MainActivity, Utils.getErrorMessage(ex))
                }
            }

            override fun onDisconnected() {}

            override fun onConnectFailure(errorMessage: String) {
                MessageBox.showWarningMessage(this@MainActivity, errorMessage);
            }

            override fun onConnected() {
                super.onConnected()
            }

            override fun onDataReceived(data: String) {
                super.onDataReceived(data)
            }

            // Timeouts are interpreted by the current step: during device info only the mask is
            // hidden, while during the DFU command the transfer is stopped through onStopClick.
            override fun onCommandNoResponse(commandName: String) {
                when (mCurrentDFUStep) {
                    DFU_STEP_CONNECT_READ_DEVICE_INFO -> {
                        MessageBox.showWarningMessage(
                            this@MainActivity,
                            R.string.please_check_scanner_ota_support
                        )
                        hideLoadingMask()
                    }
                    DFU_STEP_CONNECT_SEND_DFU_COMMAND -> {
                        AppLogUtils.logInfo("[DFU]{G2000} command timeout");
                        MessageBox.showWarningMessage(
                            this@MainActivity,
                            R.string.gs_read_command_response_timeout
                        )
                        onStopClick()
                    }
                    DFU_STEP_SEND_COMPLETE_COMMAND -> {
                        AppLogUtils.logInfo("[DFU]{G2001} command timeout");
                        MessageBox.showWarningMessage(
                            this@MainActivity,
                            R.string.gs_read_command_response_timeout
                        )
                    }
                }
            }

            // CR and LF are stripped before the reply is compared, so "IAP\r\n" matches "IAP".
            override fun onCommandCallback(commandName: String, response: String) {
                try {
                    val data =
                        response.replace("\r", "").replace("\n", "") // just in case contains \r\n
                    when (mCurrentDFUStep) {
                        DFU_STEP_IDLE -> {
                            AppLogUtils.logInfo("[DFU]IDLE received:${data}")
                        }
                        // For example "A1#2.0#1.1" gives model A1, firmware 2.0 and bootloader
                        // 1.1; a reply without '#' sets only the model.
                        DFU_STEP_CONNECT_READ_DEVICE_INFO -> {
                            // Received: model#firmwareVersion#bootLoaderVersion
                            AppLogUtils.logInfo("[DFU]Received device info " + response)

                            val info = data.split("#")
                            mDeviceModel = info[0]
                            // Parts missing from the reply leave the matching field with whatever
                            // value it held before.
                            if (info.count() > 1) {
                                mDeviceFirmwareVersion = info[1]
                            }
                            if (info.count() > 2) {
                                mDeviceBootLoaderVersion = info[2]
                            }

                            if (!mDeviceModel.isBlank()) {
                                mTxvDeviceModel.text = mDeviceModel
                            }

                            if (!mDeviceFirmwareVersion.isBlank()) {
                                mTxvDeviceFirmwareVersion.text = mDeviceFirmwareVersion
                            }

                            if (!mDeviceBootLoaderVersion.isBlank()) {
                                mTxvDeviceBootLoaderVersion.text = mDeviceBootLoaderVersion
                            }

                            // Enables the update check now that the model is known, and rebuilds
                            // the menu so the QR item's visibility is recomputed.
                            mBtnCheckUpdate.isEnabled = true
                            hideLoadingMask()
                            invalidateOptionsMenu()
                        }
                        DFU_STEP_CONNECT_SEND_DFU_COMMAND -> {
                            // Only an exact "IAP" advances to waiting for the device's 'C'; any
                            // other reply leaves the step unchanged.
                            if (data == "IAP") {
                                AppLogUtils.logInfo("[DFU]IAP received for {G2000}");
                                mCurrentDFUStep = DFU_STEP_WAITING_FOR_DFU_YMODEM
                            }
                        }
                        DFU_STEP_SEND_COMPLETE_COMMAND -> {
                            if (data == "APP") {
                                AppLogUtils.logInfo("[DFU]APP received for {G2001}");
                                MessageBox.showInfoMessage(
                                    this@MainActivity,
                                    R.string.firmware_upgrade_success_info
                                )
                                mBtnStopUpdate.isEnabled = false
                                mBtnCheckUpdate.isEnabled = true
                            } else {
                                AppLogUtils.logInfo("[DFU]{G2001}: Unknown command response ${commandName}-${response} received!")
                                MessageBox.showWarningMessage(
                                    this@MainActivity,
                                    R.string.unknown_cmd_response_received
                                )
                            }

                            // The step returns to IDLE whether the reply was "APP" or not.
                            mCurrentDFUStep = DFU_STEP_IDLE
                        }
                    }
                    // Every reply is appended to the device data view, whatever the step.
                    mTxtDeviceData.append("$commandName-$data\r\n")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    AppLogUtils.logError("onSentDataCallback", ex)
                    MessageBox.showWarningMessage(this@MainActivity, Utils.getErrorMessage(ex))
                }
            }
        })
    }

    /**
     * checkUrl is null from the Check Update button and comes from processQrCode for QR codes; a
     * new UpdateManager is built on each call, and its result returns through appUpdateCallback.
     */
    private fun checkAndUpgrade(checkUrl: String? = null) {
        val context = this
        if (Utils.isOnline(context)) {
            val checkingUpdateText = getString(R.string.check_update)
            showLoadingMask(checkingUpdateText)
            AppLogUtils.logInfo("Start to check firmware for $mDeviceModel, current version $mDeviceFirmwareVersion")
            mUpdateManager = UpdateManager(
                context,
                mDeviceModel,
                mDeviceBootLoaderVersion,
                mDeviceFirmwareVersion,
                appUpdateCallback
            )
            mUpdateManager?.checkUpdate(checkUrl)
        } else {
            MessageBox.showWarningMessage(context, "No network")
        }
    }

    /**
     * Each outcome hides the loading mask that checkAndUpgrade showed.
     */
    private var appUpdateCallback: UpdateManager.UpdateCallback = AppUpdateCallback(this)

    private fun openFirmwareFile() {
        try {
            // A file is only offered when a scanner is connected, because choosing one sends the
            // DFU command right away.
            if (!AppContext.instance.scannerConnectSession.isConnected) {
                MessageBox.showWarningMessage(this, R.string.please_connect_scanner)
                return
            }

            val intent = Intent(getBaseContext(), FileDialog::class.java)
            // Set Dialog type as the following line allows selection of file only (not directory).
            intent.putExtra(FileDialog.SELECTION_MODE, FileDialog.SelectionMode.MODE_OPEN)
            intent.putExtra(FileDialog.TITLE, getString(R.string.select_firmware_file))
            intent.putExtra(FileDialog.START_PATH, "/mnt/sdcard")
            // Set Dialog target as the following line specifies that we are selecting file (not directory).
            intent.putExtra(FileDialog.SELECTION_TARGET, FileDialog.SelectionTarget.FILE);
            intent.putExtra(
                FileDialog.FORMAT_FILTER, arrayOf(
                    "/mnt/sdcard", "/mnt/extSdCard", "/storage/sdcard0",
                    "/storage/extSdCard", ".bin", ".BIN"
                )
            )
            // The chosen path comes back in onActivityResult under REQUEST_SELECT_FILE.
            startActivityForResult(intent, REQUEST_SELECT_FILE)
        } catch (ex: Exception) {
            MessageBox.showToastMessage(this, Utils.getErrorMessage(ex))
        }
    }

    internal fun sendDfuCommand() {
        // The step is set before sending so the "IAP" reply and any timeout are matched to this
        // command.
        mCurrentDFUStep = DFU_STEP_CONNECT_SEND_DFU_COMMAND
        AppLogUtils.logInfo("[DFU]Send {G2000} to start YModem")

        AppContext.instance.scannerConnectSession.commandController.sendCommand(this, 120)
    }

    private fun startTransmission() {
        // Order matters: logs are cleared, the progress bar is shown, and isWritingMode is set
        // before YModem starts, so the device's first replies are forwarded.
        mCurrentDFUStep = DFU_STEP_UPGRADING_FIRMWARE

        clearDFULogs()

        val file = File(mFirmwarePath.toString())

        hideLoadingMask()
        val upgradingText = getString(R.string.upgrading_firmware)
        showProgressBar(upgradingText, 0)
        isWritingMode = true
        mYModem = YModem.Builder()
            .with(this)
            .filePath("file://" + file.absolutePath)
            .fileName(file.name)
            .checkMd5(mUpgradeInfo?.md5Checksum)
            .callback(YModemTransmissionListener(this))
            .build()
        mYModem!!.start()

        ackReceived = false
        firstACKSent = false
        mBtnStopUpdate.isEnabled = true
    }

    /**
     * Handling incomming data/
     */
    @Synchronized
    fun onDataReceivedFromBLE(data: ByteArray) {
        // @Synchronized locks the activity instance, the same monitor used by writeErrorLog,
        // writeDataReceivedLog and writeDfuLog, so these calls never overlap.
        mYModem!!.onReceiveData(data)
    }

    /**
     * Also called on a DFU-command timeout; it stops YModem if present, leaves writing mode and
     * shows the bar at 100% with the failed text.
     */
    fun onStopClick() {
        mYModem?.stop()
        mCurrentDFUStep = DFU_STEP_IDLE
        isWritingMode = false

        updateProgressBar(100, getString(R.string.firmware_upgrade_failed))
        MessageBox.showInfoMessage(this, R.string.dfu_stop_info)
    }

    private fun clearDFULogs() {
        // The counters restart so each transfer numbers its lines from 001.
        mTxtTransactionLog.text = ""
        mTxtDeviceData.text = ""
        mTxtErrorLog.text = ""
        mTransLogIndex = 1
        mDataReceivedLogIndex = 1

        // Delete log file if file size exceeds 100kb
        val logFile = File(mDfuLogFile)
        if (logFile.exists()) {
            // Integer division: 102,400 bytes gives 100 and is kept, while 103,424 bytes gives 101
            // and the file is deleted before the new run.
            if (logFile.length() / 1024 > 100) {
                logFile.delete()
            }
        }

        // A separator line marks the start of each transfer in the file.
        writeDfuLog("\r\n=============================")
    }

    /**
     * The lock is held only while the block is handed to runOnUiThread, which runs it immediately
     * on the UI thread or posts it from another thread.
     */
    @Synchronized
    internal fun writeErrorLog(message: String) {
        runOnUiThread {
            // The on-screen log is written only while the log container is visible, but the file
            // always gets the line.
            if (mLayLogContainer.visibility == View.VISIBLE) {
                mTxtErrorLog.append("[ERR]: ${message}\r\n")

                // Requires each log TextView's parent to be a ScrollView; the posted runnable runs
                // after layout, so it sees the appended text.
                var scrollView = mTxtErrorLog.parent as ScrollView
                scrollView.post(ErrorLogScroller(scrollView));
            }
            writeDfuLog("[ERR]: ${message}")
        }
    }

    /**
     * Line counters for the sent and received logs, reset in clearDFULogs.
     */
    private var mTransLogIndex = 1
    private var mDataReceivedLogIndex = 1

    /**
     * Internal so other classes in the module can log each outgoing frame, e.g. frame 7 in step 2
     * with bytes 02 01 reads "[SND]007:[STX]02 01 ".
     */
    internal fun writeTransactionLog(byteArray: ByteArray) {
        runOnUiThread {
            val message = StringBuilder()
            // padStart gives at least three digits; from 1000 on the index simply grows longer.
            message.append("[SND]${mTransLogIndex.toString().padStart(3, '0')}:")
            // label for the current YModem step
            when (mYModem!!.currStep) {
                YModem.STEP_HELLO -> message.append("[Hello]")
                YModem.STEP_FILE_NAME -> message.append("[SOH]")
                YModem.STEP_DATA -> message.append("[STX]")
                YModem.STEP_EOT -> message.append("[EOT]")
                YModem.STEP_END -> message.append("[END]")
            }

            for (item in byteArray) {
                // %02X prints a Byte as two unsigned hex digits, so -1 appears as FF.
                val hex = String.format("%02X", item)
                message.append("$hex ")
            }

            mTransLogIndex++

            if (mLayLogContainer.visibility == View.VISIBLE) {
                mTxtTransactionLog.append(message.toString() + "\r\n")
                var scrollView = mTxtTransactionLog.parent as ScrollView
                scrollView.post(TransactionLogScroller(scrollView));
            }

            writeDfuLog(message.toString())
        }
    }

    @Synchronized
    private fun writeDataReceivedLog(byteArray: ByteArray) {
        runOnUiThread {
            val data = String(byteArray)
            val message = StringBuilder()
            message.append("[REV]${mDataReceivedLogIndex.toString().padStart(3, '0')}:")
            if (data == "C") {
                message.append(data)
            } else {
                for (item in byteArray) {
                    when (item) {
                        YModem.ACK -> {
                            val hex = String.format("%02X", item)
                            message.append("[ACK] 0x$hex")
                        }
                        YModem.NAK -> {
                            val hex = String.format("%02X", item)
                            message.append("[NAK] 0x$hex")
                        }
                        YModem.CAN -> {
                            val hex = String.format("%02X", item)
                            message.append("[CAN] 0x$hex")
                        }
                        YModem.CRC_REQUEST -> {
                            message.append(" C")
                        }
                    }
                }
            }

            mDataReceivedLogIndex++
            if (mLayLogContainer.visibility == View.VISIBLE) {
                mTxtDeviceData.append(message.toString() + "\r\n")
                var scrollView = mTxtDeviceData.parent as ScrollView
                scrollView.post(ReceivedLogScroller(scrollView));
            }

            writeDfuLog(message.toString())
        }
    }

    @Synchronized
    private fun writeDfuLog(log: String) {
        try {
            val bw = FileWriter(mDfuLogFile, true)
            bw.write("[${DateTimeUtils.getCurrentDateTime()}]:$log\r\n")
            bw.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // -------------------------------QR code scan-----------------------
    private fun scanQrCode() {
        // The scan result returns to onActivityResult under REQUEST_CODE_BARCODE_SCAN with the
        // text in the "barcode" extra.
        val intent = Intent(this, CaptureActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_BARCODE_SCAN)
    }

    private fun processQrCode(qrCode: String) {
        try {
            // Expects a JSON object whose type is "FirmwareDownload" with a downloadId; other
            // types are ignored without a message.
            val jsonData = JSON.parseObject(qrCode)
            if (ifNullTrim(jsonData.getString("type")) == "FirmwareDownload") {
                val downloadId = jsonData.getString("downloadId")
                // The downloadId becomes a check URL, so the QR path goes through the same update
                // check as the button.
                val checkUrl = OtaUtils.getCheckUpgradeInfoByDownloadIdUrl(this, downloadId)
                checkAndUpgrade(checkUrl)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            MessageBox.showWarningMessage(this, Utils.getErrorMessage(ex))
        }
    }

    // -------------------------------Remove Logs----------------------
    private fun removeOldLogs() {
        // Hands the removal to AsTask with RemoveOldLogs and ShowRemoveOldLogsError.
        val task = AsTask(this, RemoveOldLogs, ShowRemoveOldLogsError, null)
        task.go()
    }

    // -------------------------------Loading bar controls----------------------
    internal fun showLoadingMask(text: String) {
        // Resets the bar and hides the percent text; a blank text keeps the previous info, e.g.
        // the connect path passes "" so "scanner connected" set just before stays visible.
        mProgressBar.progress = 0
        mTvProgressValue.text = ""
        mTvProgressValue.visibility = View.GONE
        mLoadingMask.visibility = View.VISIBLE
        if (!text.isBlank()) {
            mTvProgressInfo.text = text
        }
    }

    internal fun hideLoadingMask(updateProgressBar: Boolean = true) {
        mLoadingMask.visibility = View.GONE
        // updateProgressBar passes false so the bar does not jump to 100 before the real value is
        // written.
        if (updateProgressBar) {
            mProgressBar.isIndeterminate = false
            mProgressBar.progress = 100
        }
    }

    private fun showProgressBar(text: String, progress: Int = -1) {
        mProgressBar.progress = progress
        // A negative progress, the default -1, hides the percent label.
        if (progress >= 0) {
            mTvProgressValue.visibility = View.VISIBLE
            mTvProgressValue.text = "${progress}%"
        } else {
            mTvProgressValue.visibility = View.GONE
        }
        mProgressBar.isIndeterminate = false
        mTvProgressInfo.text = text
    }

    internal fun updateProgressBar(progress: Int, text: String? = null) {
        // Hides the mask without touching the bar, then writes the value; a null or blank text
        // keeps the current info text.
        hideLoadingMask(false)
        mTvProgressValue.text = "${progress}%"
        mProgressBar.progress = progress
        if (!text.isNullOrBlank()) {
            mTvProgressInfo.text = text
        }
    }

    // -------------------------------Companion objects----------------------
    companion object {
        /**
         * Request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
         * the results apart.
         */
        private const val REQUEST_CONNECT_BLUETOOTH_DEVICE = 10
        private const val REQUEST_SELECT_FILE = 20
        private const val REQUEST_USER_PERMISSION = 30
        private const val REQUEST_OVERLAY_PERMISSION_CODE = 40
        private const val REQUEST_CODE_BARCODE_SCAN = 50

        /**
         * The step values are only compared for equality, never ordered.
         */
        internal const val DFU_STEP_IDLE = 0
        private const val DFU_STEP_CONNECT_DEVICE = 10
        private const val DFU_STEP_CONNECT_READ_DEVICE_INFO = 20
        private const val DFU_STEP_CONNECT_SEND_DFU_COMMAND = 30
        private const val DFU_STEP_WAITING_FOR_DFU_YMODEM = 40
        private const val DFU_STEP_UPGRADING_FIRMWARE = 50
        internal const val DFU_STEP_SEND_COMPLETE_COMMAND = 60
    }
}
