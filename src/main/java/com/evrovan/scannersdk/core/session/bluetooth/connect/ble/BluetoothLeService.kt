/*
 * Connects to one Bluetooth LE device by address and exchanges bytes with it through a write
 * characteristic and a notifying read characteristic in a single GATT service. Every received byte
 * is passed to a listener. start runs initialize to get the adapter, then connect opens GATT with
 * mGattCallback. When the link comes up, the callback starts service discovery, and
 * onServicesDiscovered resolves both characteristics and enables notifications. Enabling
 * notifications sets isCharacteristicReady, and sendData either writes at once or polls until that
 * flag is set. Any failure is reported through onConnectFailed, and the GATT handle is then
 * released with close.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig

import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Each instance serves only the address passed in. The listener is a var, and every callback reads
 * it at call time.
 */
@SuppressLint("MissingPermission")
internal class BluetoothLeService(
    private val context: Context,
    private val mBluetoothDeviceAddress: String?,
    internal var mLeServiceListener: BluetoothLeServiceListener
) {

    /**
     * initialize reports its own failure, so start just returns. A failed connect also reports
     * itself, and close(false) then frees any handle without asking for a disconnect.
     */
    fun start() {
        if (!initialize()) {
            return
        }
        Log.d(TAG,"LE_Connect:Connect to LE device")
        if (!connect()) {
            close(false)
        }
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        private val lock = Object()

        // Only a successful status with a connected or disconnected state is a normal transition.
        // Any other status goes to onConnectFailed and closes the handle, so in that case the
        // listener never gets onDisconnected.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_FAILURE
                || status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, String.format(Locale.getDefault(), "Disconnected - status %d - state %d", status, newState))
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mLeServiceListener.onConnected()
                    // Characteristics are resolved only later in onServicesDiscovered, so data
                    // sent in between waits in sendData.
                    mConnectionState = STATE_CONNECTED
                    if (mBluetoothGatt != null){
                        Log.d(TAG, "Attempting to start service discovery:" + mBluetoothGatt!!.discoverServices())
                        if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:Connected to GATT server.")
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED
                    if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:Disconnected to GATT server.")
                    mLeServiceListener.onDisconnected()
                    // The link is already down here, so close(false) skips disconnect() and only
                    // frees the handle and clears mBluetoothGatt.
                    close(false)
                }
            } else {
                if (status == 8){
                    Log.d(TAG,"Disconnected abnormally")
                }
                Log.d(TAG,"onConnectionStateChange----: Connection status is abnormal:${status}")
                mLeServiceListener.onConnectFailed("[GS]Devcie disconnected with status:$status")
                close(false)
            }
        }

        // Both characteristics come from the same service UUID. If that service or either
        // characteristic is missing, the failure is reported and the link closed, as when
        // notifications cannot be enabled.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                writeNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                writeCharacteristic = writeNotifyGattService?.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))

                readNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                readCharacteristic = readNotifyGattService?.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                if (writeCharacteristic == null || readCharacteristic == null) {
                    mLeServiceListener.onConnectFailed("[GS]LE service or characteristic not found")
                    close(true)
                    return
                }
                // This call sets isCharacteristicReady, which releases any sendData polling.
                setCharacteristicNotification(readCharacteristic!!, true)
                // We should wait some times to make ensure client config success
                synchronized(lock){
                    try {
                        lock.wait(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
            if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:onServicesDiscovered received: $status")
        }

        // Reads and notifications share processReceivedData, so the listener sees data the same
        // way whichever path delivered it.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                processReceivedData(characteristic)
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            processReceivedData(characteristic)
        }
    }

    /**
     * Synchronized so bytes from overlapping callbacks are not interleaved. Bytes are delivered
     * one call each, in array order; a 3-byte value gives three onDataReceived calls, and a null
     * or empty value gives none.
     */
    @Synchronized
    private fun processReceivedData(characteristic: BluetoothGattCharacteristic) {
        val data = characteristic.value
        if (data != null && data.isNotEmpty()){
            for (datum in data) {
                mLeServiceListener.onDataReceived(datum)
            }
        }
    }

    /**
     * Set only by setCharacteristicNotification and never reset in this class.
     */
    private var isCharacteristicReady = false
    /**
     * When not ready, a Timer polls every 500 ms starting at once, and each miss increments count.
     * The count exceeds 10 on the eleventh miss, at about 5000 ms; the command is then logged as
     * failed and dropped. When ready, the write happens directly on the caller's thread.
     */
    @Synchronized
    fun sendData(data: ByteArray) {
        if(!isCharacteristicReady) {
            val timer = Timer()
            var count = 0
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if(isCharacteristicReady){
                        timer.cancel()
                        sendDataByteArray(data)
                    }else {
                        count++
                        if (count > 10) {
                            Log.e(TAG, "sendCommand Command [${String(data)}] failed, Timeout waiting for LE Characteristic ready")
                            timer.cancel()
                        }
                    }
                }
            }, 0L, 500L)
        }else{
            sendDataByteArray(data)
        }
    }

    /**
     * Writes the whole array as one characteristic value, with no splitting here. Before discovery
     * writeCharacteristic is null, so the data is logged and dropped.
     */
    private fun sendDataByteArray(data: ByteArray){
        if (writeCharacteristic == null) {
            Log.e(TAG, "sendCommand Command [${String(data)}] failed, LE characteristic is null")
            return
        }
        val buffer = ByteArray(20)
        writeCharacteristic!!.setValue(buffer[0].toInt(), BluetoothGattCharacteristic.FORMAT_UINT8, 0)
        writeCharacteristic!!.value = data
        writeCharacteristic(writeCharacteristic!!)

        Log.d(TAG, "sendCommand Command [${String(data)}]")
    }

    /**
     * Holds one of the companion constants. connect sets it to connecting, and the callback sets
     * connected or disconnected.
     */
    private var mConnectionState = STATE_DISCONNECTED

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothGatt: BluetoothGatt? = null

    private var writeNotifyGattService: BluetoothGattService? = null
    private var readNotifyGattService: BluetoothGattService? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var readCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * An existing manager is reused, but the adapter is re-read on every call. A missing manager
     * or adapter reports onConnectFailed and returns false, so start stops before connecting.
     */
    private fun initialize(): Boolean {
        if (mBluetoothManager == null) {
            mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            if (mBluetoothManager == null) {
                mLeServiceListener.onConnectFailed("[GS]Unable to initialize BluetoothManager.")
                return false
            }
        }

        mBluetoothAdapter = mBluetoothManager!!.adapter
        if (mBluetoothAdapter == null) {
            mLeServiceListener.onConnectFailed("[GS]Unable to obtain a BluetoothAdapter.")
            return false
        }

        return true
    }

    /**
     * Needs the adapter set by initialize and a non-null address. getRemoteDevice throws on a
     * malformed address, and the catch turns that into onConnectFailed and false. autoConnect is
     * false, and the outcome arrives later in onConnectionStateChange.
     */
    fun connect(): Boolean {
        if (mBluetoothAdapter == null || mBluetoothDeviceAddress == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
            mLeServiceListener.onConnectFailed("[GS]BluetoothAdapter not initialized or unspecified address.")
            return false
        }

        try {
            val device = mBluetoothAdapter!!.getRemoteDevice(mBluetoothDeviceAddress)
            if (device == null) {
                Log.w(TAG, "Device not found. Unable to connect.")
                mLeServiceListener.onConnectFailed("[GS]Device not found.  Unable to connect.")
                return false
            }

            mBluetoothGatt = device.connectGatt(context, false, mGattCallback)
            Log.d(TAG, "Trying to create a new connection.")
            Log.d("BLE_DEBUG","Connect GATT")
            mConnectionState = STATE_CONNECTING
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Connect to BluetoothLE failed:" + e.message)
            mLeServiceListener.onConnectFailed("[GS]Connect to BluetoothLE failed:" + e.message)
            e.printStackTrace()
            return false
        }

    }

    /**
     * Only asks the stack to drop the link. The handle stays open until close runs.
     */
    private fun disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
        } else {
            mBluetoothGatt!!.disconnect()
        }
        Log.e("BLE_DEBUG","Disconnect GATT")
    }

    /**
     * forceDisconnect requests a disconnect first, for when the link may still be up.
     * mBluetoothGatt is cleared even if close throws, so later read, write and notification calls
     * take their not-initialized branch.
     */
    fun close(forceDisconnect: Boolean) {
        Log.e("BLE_DEBUG","Close GATT")
        if (forceDisconnect) disconnect()
        try {
            mBluetoothGatt?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Close GATT failed:" + e.message)
            e.printStackTrace()
        }
        mBluetoothGatt = null
    }

    /**
     * With no adapter or handle this returns quietly. The stack's return value is discarded, and
     * read data arrives through onCharacteristicRead.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            return
        }
        mBluetoothGatt!!.readCharacteristic(characteristic)
    }

    /**
     * Same guard as readCharacteristic. The stack's return value is discarded, so the caller is
     * not told whether the write was queued.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic){
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            return
        }
        mBluetoothGatt!!.writeCharacteristic(characteristic)
    }


    /**
     * Enables local routing of notifications, then writes ENABLE_NOTIFICATION_VALUE to the
     * configuration descriptor so the device starts sending. If local enabling fails, the failure
     * is reported and close(true) tears the link down. A missing descriptor skips the write but
     * still marks the characteristic ready.
     */
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            if (SdkReceiveConfig.logDataTransaction) SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            return
        }
        if (!mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)){
            Log.e(TAG, "Config LE Notification failed!")
            mLeServiceListener.onConnectFailed("Config LE Notification failed!")
            close(true)
            return
        }
        val descriptor: BluetoothGattDescriptor? = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)
        if (descriptor!=null) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            mBluetoothGatt!!.writeDescriptor(descriptor)
        }
        isCharacteristicReady = true
    }

    /**
     * Both lookups return null when there is no handle, for example after close.
     */
    fun getSupportedGattServices(uuid: UUID): BluetoothGattService? =
        mBluetoothGatt?.getService(uuid)

    fun getSupportedGattServices(): List<BluetoothGattService>? = mBluetoothGatt?.services

    companion object {
        private const val TAG = "BluetoothLeService"
        /**
         * Client characteristic configuration descriptor UUID, written to turn on notifications.
         */
        private val CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val STATE_DISCONNECTED = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_CONNECTED = 2
    }
}
