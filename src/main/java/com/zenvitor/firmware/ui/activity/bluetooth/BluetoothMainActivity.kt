/*
 * Lets the user turn Bluetooth on, choose a scanner, optionally pair it, then connect through the
 * app-wide scanner session and hand the device's name and address back to the caller.
 * onActivityResult routes each request code. pairDevice clears any earlier pair controller,
 * rejects HID devices and drops an existing bond. It then either connects at once or starts a
 * BluetoothPairCtl, whose PairListener calls connectDevice when pairing succeeds.
 * selectedDeviceAddress and selectedDeviceName must be set before pairDevice or connectDevice
 * runs. The select button stays disabled while a selection or connection is in progress.
 */
package com.zenvitor.firmware.ui.activity.bluetooth

import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.zenvitor.firmware.R
import com.zenvitor.firmware.support.kotlinext.ifNullTrim
import com.zenvitor.firmware.support.utils.AppLogUtils
import com.zenvitor.firmware.support.utils.MessageBox
import com.zenvitor.firmware.system.base.AppContext
import com.zenvitor.firmware.ui.activity.base.BaseBluetoothActivity
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.session.bluetooth.BluetoothSettings
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothPairCtl
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothUtils

class BluetoothMainActivity : BaseBluetoothActivity() {

    val REQUEST_SELECT_BLUETOOTH_DEVICE = 10
    private val REQUEST_SCANNING_REQUEST_CODE = 20
    private val REQUEST_BLUETOOTH_SETTINGS = 30

    private lateinit var btnTurnBluetooth: TextView
    private lateinit var btnSelectDevice: TextView


    private var selectedDeviceAddress: String? = null
    private var selectedDeviceName: String = ""

    private var pairController: BluetoothPairCtl? = null
    private var isPairNeeded = false
    private var progressDialog: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_main)

        // Pairing is needed only when the SDK is not set to insecure SPP connection; in that mode
        // pairDevice connects directly.
        isPairNeeded = !SdkContext.performInsecureSppConnection

        //Find all components
        btnTurnBluetooth = findViewById<TextView>(R.id.btnTurnBluetooth)!!
        btnSelectDevice = findViewById<TextView>(R.id.btnSelectDevice)!!

        //Bluetooth
        initBluetooth()

        //Listener
        setListener()
    }


    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {

        when (requestCode) {
            REQUEST_SELECT_BLUETOOTH_DEVICE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The device list returns "Address" and "Name" extras, and the name is kept as
                    // a non-null String.
                    selectedDeviceAddress = data?.getStringExtra("Address")
                    selectedDeviceName = data?.getStringExtra("Name").ifNullTrim()
                    pairDevice(false)
                } else {
                    // Selection was cancelled, allow choosing a device again
                    btnSelectDevice.isEnabled = true
                }
            }
            REQUEST_SCANNING_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful result must carry extras; a missing bundle throws, and the
                    // "result" string becomes the address to pair.
                    val bundle = data?.extras ?: throw NullPointerException()
                    selectedDeviceAddress = bundle.getString("result")
                    pairDevice(true)
                }
            }
            REQUEST_BLUETOOTH_SETTINGS -> if (resultCode == Activity.RESULT_OK) {

                // Re-checks the adapter after the enable-Bluetooth prompt so the turn-on button is
                // disabled once Bluetooth reports enabled.
                initBluetooth()
            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the pair controller's registration when the activity goes away; any
            // exception is only printed so destruction continues.
            pairController?.releaseRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun pairDevice(deviceDiscovery: Boolean) {

        // Only one pair controller exists at a time: the previous one is released before a new one
        // may be created.
        if (pairController != null) {
            pairController?.releaseRegister()
            pairController = null
        }

        var device: BluetoothDevice? = null
        if (mBluetoothAdapter != null) {
            device = mBluetoothAdapter!!.getRemoteDevice(selectedDeviceAddress)
        }

        // device is non-null only when an adapter exists. HID devices are refused with a warning
        // and the button is re-enabled so another device can be chosen.
        if (BluetoothUtils.isHidDevice(device!!)) {
            MessageBox.showWarningMessage(this, R.string.gs_hid_not_suppoort)
            btnSelectDevice.isEnabled = true
            return
        }



        // An already bonded device has its bond removed before either pairing or connecting.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            BluetoothUtils.removeBond(device)
        }

        if (!isPairNeeded) {

            //No need pair, connect directly
            connectDevice()
            return
        }

        // In paired mode the connection starts only from PairListener.onPairSuccess, after pairing
        // completes.
        pairController = BluetoothPairCtl(this, PairListener())
        AppLogUtils.sysLog("Start to pair device")
        pairController!!.tryPairDevice(selectedDeviceAddress ?: throw NullPointerException(), "")
        // The indeterminate dialog is dismissed by PairListener on success or failure, and the
        // user can also cancel it.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.msg_pairing_device))
        progressDialog!!.isIndeterminate = true
        progressDialog!!.setCancelable(true)
        progressDialog!!.show()

    }


    //connect bluetooth
    private fun connectDevice() {


        // The address is stored as the selected scanner before connecting; a null address throws
        // here.
        BluetoothSettings.setSelectedScanner(selectedDeviceAddress ?: throw NullPointerException())
        AppLogUtils.sysLog("Start to connect device")

        // onConnected returns "Name" and "Address" with RESULT_OK and finishes; onConnectFailure
        // re-enables selection and shows the error.
        AppContext.instance.scannerConnectSession.setConnectListener(object : CommunicateListener {
            override fun onConnected() {
                //Set status of selectDeviceBtn
                btnSelectDevice.isEnabled = false

                //Return the connected device to the caller
                val resultIntent = Intent()
                resultIntent.putExtra("Name", selectedDeviceName)
                resultIntent.putExtra("Address", selectedDeviceAddress)
                setResult(Activity.RESULT_OK, resultIntent)

                //Finish current view
                finish()
            }

            override fun onConnectFailure(errorMessage: String) {
                btnSelectDevice.isEnabled = true
                try {
                    MessageBox.showWarningMessage(this@BluetoothMainActivity, errorMessage)
                } catch (e: Exception) {
                    // If the warning dialog cannot be shown, the message falls back to a toast on
                    // the application context.
                    MessageBox.showToastMessage(AppContext.instance, errorMessage)
                }

            }
        })

        //Connect to scanner
        val device = mBluetoothAdapter!!.getRemoteDevice(selectedDeviceAddress)
        // The listener is set before connect() so the session's callbacks reach it.
        AppContext.instance.scannerConnectSession.setBluetoothDeviceToConnect(device)
        AppContext.instance.scannerConnectSession.connect()

    }


    //Init bluetooth devices
    private fun initBluetooth() {

        if (mBluetoothAdapter == null) {
            // The adapter is fetched lazily, and later calls keep the existing one.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }

        // While Bluetooth is off, or the device has none, the button stays enabled.
        if (mBluetoothAdapter?.isEnabled == true) {
            btnTurnBluetooth.isEnabled = false
            btnTurnBluetooth.setText(R.string.B_HadTurnOn)
        }
    }


    //Set listener component
    private fun setListener() {

        btnTurnBluetooth.setOnClickListener {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The result arrives under REQUEST_BLUETOOTH_SETTINGS, where RESULT_OK re-runs
            // initBluetooth.
            startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_SETTINGS)
        }

        btnSelectDevice.setOnClickListener {
            // Disabled to block a second launch; it is re-enabled on cancel, HID rejection, pair
            // failure or connect failure.
            btnSelectDevice.isEnabled = false
            val serverIntent = Intent(this@BluetoothMainActivity, BluetoothDeviceListActivity::class.java)
            startActivityForResult(serverIntent, REQUEST_SELECT_BLUETOOTH_DEVICE)
        }
    }


    /**
     * Receives pairing callbacks from BluetoothPairCtl; PIN requests are ignored.
     */
    inner class PairListener : BluetoothPairListener {
        override fun onRequestPin() {

        }

        /**
         * isBle is not used, so BLE and classic pairings continue to the same connect step.
         */
        override fun onPairSuccess(isBle: Boolean) {
            progressDialog?.dismiss()

            AppLogUtils.sysLog("Pair device completed")
            connectDevice()
        }

        override fun onFailure(errorMessage: String) {
            progressDialog?.dismiss()
            btnSelectDevice.isEnabled = true
            MessageBox.showWarningMessage(this@BluetoothMainActivity, errorMessage)
        }
    }
}
