/*
 * Bonds with a classic Bluetooth device by address and reports the result to a listener.
 * tryPairDevice registers a receiver for pairing-request and bond-state broadcasts and resolves
 * the device. It reports LE devices and already bonded addresses as success at once, and otherwise
 * calls createBond and arms a 30-second timeout. The receiver ignores other devices, supplies the
 * stored PIN, and maps bond transitions to success, user cancel, failure or a retry. onPairDone is
 * the common exit: it marks the attempt complete, cancels discovery, unregisters the receiver and
 * calls the listener.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import java.util.Timer
import java.util.TimerTask

class BluetoothPairCtl(private val mContext: Context, private var mPairListener: BluetoothPairListener) {
    private var mBluetoothAdapter: BluetoothAdapter?
    private var mPairedDevices: Set<BluetoothDevice>? = null
    private var mDeviceAddress = ""
    private var selectedDevice: BluetoothDevice? = null
    private var mPairingPin = ""
    /**
     * True unless the address is found in the snapshot of bonded devices taken by tryPairDevice.
     */
    private var shouldPair = false
    /**
     * Written by onPairDone and tryPairDevice, and read on the timer thread to decide whether to
     * report a timeout.
     */
    private var isPairCompleted = false
    /**
     * Set when a PIN request arrives; afterwards a BONDING to NONE fall is treated as a user
     * cancel instead of a retry case.
     */
    private var isPinRequested = false
    /**
     * Set just before createBond; a retry happens only when a bond broadcast arrives more than
     * 10,000 ms after this.
     */
    private var pairingStartTime = 0L
    /**
     * Counts retries, up to two, before giving up; onPairDone resets it.
     */
    private var retryCount = 0
    /** The current attempt's timeout timer; a new attempt cancels the earlier one. */
    private var mPairTimer: Timer? = null

    companion object {
        private const val MESSAGE_PAIRING_SUCCESS = 10
        private const val MESSAGE_PAIRING_FAILED = 20
    }

    init {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Runs on success, failure and timeout alike, so the listener gets exactly one of
     * onPairSuccess or onFailure per call. The error message is empty unless the caller gives one.
     */
    fun onPairDone(success: Boolean, isBle: Boolean, errorMessage: String = ""){
        retryCount = 0
        isPairCompleted = true
        try {
            mBluetoothAdapter?.cancelDiscovery()
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        releaseRegister()
        if (success){
            mPairListener.onPairSuccess(isBle)
        }else{
            mPairListener.onFailure(errorMessage)
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, which is swallowed, so onPairDone
     * and the timer can both call this.
     */
    fun releaseRegister(){
        try {
            mContext.unregisterReceiver(mPairReceiver)
        } catch (ex: Exception) {
            // Ignored
        }
    }

    private val mPairReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // BluetoothDevice equality compares addresses, so broadcasts for any other device are
            // dropped.
            if (selectedDevice != intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)) return
            val action = intent.action
            if (BluetoothDevice.ACTION_PAIRING_REQUEST == intent.action) {
                val type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1)
                // Only the PIN variant is handled; other pairing variants get no reaction here.
                if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    SdkLogUtils.d("Request Pin")
                    isPinRequested = true
                    mPairListener.onRequestPin()
                    // With a blank PIN, nothing is set here and the only reaction is onRequestPin.
                    if (mPairingPin.isNotBlank()){
                        BluetoothUtils.setPin(selectedDevice!!, mPairingPin)
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val oldState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                SdkLogUtils.d("State changed from $oldState to $state")
                // BONDING to BONDED is the success path.
                if (state == BluetoothDevice.BOND_BONDED && oldState == BluetoothDevice.BOND_BONDING) {
                    onPairDone(success = true, isBle = false)
                } else if (state == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDED) {
                    onPairDone(success = false, isBle = false)
                } else if (state == BluetoothDevice.BOND_BONDING && oldState == BluetoothDevice.BOND_NONE) {
                    // Retries only for a late broadcast. For example, createBond at t0, broadcast
                    // at t0+12 s, retryCount 0 → 1 and tryPairDevice runs again; after two retries
                    // the next late broadcast reports failure.
                    val elapsedTime = System.currentTimeMillis() - pairingStartTime
                    if (elapsedTime > 10000) {
                        if(retryCount<2) {
                            retryCount++
                            tryPairDevice(mDeviceAddress, mPairingPin)
                        }
                        else onPairDone(success = false, isBle = false, errorMessage = "Cannot pair with this device")
                    }
                } else if (state == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDING) {
                    // After a PIN request, the bond falling back to NONE means the user cancelled.
                    if (isPinRequested){
                        onPairDone(success = false, isBle = false, errorMessage = "User have cancelled the pairing")
                    }else {
                        // Without a PIN request, the same 10-second and two-retry rule as above
                        // applies.
                        val elapsedTime = System.currentTimeMillis() - pairingStartTime
                        if (elapsedTime > 10000) {
                            if (retryCount < 2) {
                                retryCount++
                                tryPairDevice(mDeviceAddress, mPairingPin)
                            } else  onPairDone(success = false, isBle = false, errorMessage = "Cannot pair with this device")
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the main looper, so the timeout failure and its listener call run on the main thread;
     * only MESSAGE_PAIRING_FAILED is handled.
     */
    private var mHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            when (message.what) {
                MESSAGE_PAIRING_FAILED -> {
                    onPairDone(success = false, isBle = false, errorMessage = message.obj.toString())
                }
            }
        }
    }

    /**
     * Needs a default adapter, because it is used with non-null assertions. It resets the
     * completion and PIN flags, and stores the PIN for a later pairing request.
     */
    fun tryPairDevice(address: String, pin: String = "") {
        isPinRequested = false
        isPairCompleted = false
        val bluetoothFilter = IntentFilter()
        // The pairing-request action is only listened for on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bluetoothFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
        }
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        mContext.registerReceiver(mPairReceiver, bluetoothFilter)
        mPairingPin = pin
        mPairedDevices = mBluetoothAdapter!!.bondedDevices
        mDeviceAddress = address
        try {
            selectedDevice = mBluetoothAdapter!!.getRemoteDevice(mDeviceAddress)
            // LE devices are reported as success with isBle true, without bonding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && selectedDevice!!.type == BluetoothDevice.DEVICE_TYPE_LE){
                onPairDone(success = true, isBle = true)
                return
            }
            shouldPair = true
            // An address already among bonded devices skips bonding and is reported as success.
            for (device in mPairedDevices!!) {
                if (device.address == mDeviceAddress) {
                    shouldPair = false
                    break
                }
            }
            if (selectedDevice == null) onPairDone(success = false, isBle = false, errorMessage = "Device with address $mDeviceAddress not found")
            if (shouldPair) {
                SdkLogUtils.d("Create Bond")
                pairingStartTime = System.currentTimeMillis()
                BluetoothUtils.createBond(selectedDevice!!)
                // Each attempt starts its own 30-second timer and cancels the earlier one. If the
                // attempt has not completed by then, failure is reported as "Pairing timeout". The
                // receiver is released either way.
                mPairTimer?.cancel()
                val pairTimer = Timer()
                mPairTimer = pairTimer
                pairTimer.schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's own thread, so the failure goes through the
                        // main-looper handler.
                        if (!isPairCompleted) {
                            val msg = mHandler!!.obtainMessage(MESSAGE_PAIRING_FAILED, "Pairing timeout")
                            msg.sendToTarget()
                        }
                        releaseRegister()
                        // Cancelling after the one-shot task ends this Timer's background thread.
                        pairTimer.cancel()
                    }
                }, 30000L)
            } else {
                onPairDone(success = true, isBle = false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, such as the one getRemoteDevice throws for an invalid address, is
            // reported as failure with the message from SdkUtils.
            onPairDone(success = false, isBle = false, errorMessage = SdkUtils.getErrorMessage(e))
        }
    }
}
