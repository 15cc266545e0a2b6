/*
 * Runs one BLE connection on its own looper thread, passing events and received bytes from a
 * BluetoothLeService to the comm controller and sending commands through that service. run
 * prepares a looper, creates the handler and service, then blocks in Looper.loop until dispose
 * posts MSG_EXIT, after which it reports onDisconnected. Connect failure and disconnect both call
 * dispose. dispose closes the service, waits, then quits the loop. It relies on run having already
 * set mHandler.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import cn.nortaro.applibrary.common.utils.SdkUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

class BluetoothLeConnectThread(context: Context, dev: BluetoothDevice, commController: BaseCommController) : ConnectThread(context, commController) {

    private var mBluetoothDevice: BluetoothDevice? = dev
    private var mBluetoothLeService: BluetoothLeService? = null
    private var mHandler: Handler? = null
    private var mConnected = false
    private var mDisconnected = false
    private var mNotifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Turns service callbacks into controller calls. Failure and disconnect both end in dispose,
     * which stops the loop so run then reports onDisconnected.
     */
    private inner class LeServiceListener : BluetoothLeServiceListener {
        override fun onConnected() {
            Log.d("BLE_DEBUG", "LE Device Connected")
            mConnected = true
            mCommController.onConnected()
        }

        /**
         * A null message is replaced by a fixed text. The log line appends the message through
         * ifNullTrim.
         */
        override fun onConnectFailed(errorMessage:String?) {
            if (errorMessage != null) {
                mCommController.onConnectFailed(errorMessage)
            } else {
                mCommController.onConnectFailed("[GS]Connect to device failed")
            }
            if (SdkReceiveConfig.logDataTransaction) {
                SdkContext.logger?.logDataTransaction("BLE:Connect to device failed" + errorMessage.ifNullTrim())
            }
            dispose()
        }

        override fun onDisconnected() {
            mConnected = false
            mDisconnected = true
            dispose()
        }

        /**
         * Bytes are forwarded one at a time, so any framing is left to the controller.
         */
        override fun onDataReceived(data: Byte) {
            Log.d(TAG, "LE_Received Byte:$data Data:" + String(byteArrayOf(data)))
            mCommController.onRawDeviceDataReceived(data)
        }
    }

    override fun run() {
        // Must come before ThreadHandler is built, because its no-argument Handler constructor
        // binds to the current thread's looper.
        Looper.prepare()
        try {
            mHandler = ThreadHandler()

            Log.d("LeConnectThread", "Start LE Service")
            mBluetoothLeService = BluetoothLeService(myContext, mBluetoothDevice!!.address, LeServiceListener())
            mBluetoothLeService!!.start()
            // Blocks until MSG_EXIT quits the loop. The next lines then run on every normal exit,
            // including after a connect failure.
            Looper.loop()
            Log.d("BLE_DEBUG", "Close LE Connect Thread")
            mCommController.onDisconnected()
        } catch (ex: Exception) {
            // Exceptions from setup or the loop are reported as a connect failure, and
            // onDisconnected is not called.
            mCommController.onConnectFailed(SdkUtils.getErrorMessage(ex))
        }
    }

    @Synchronized
    override fun sendCommand(commandText: String) {
        sendCommand(commandText.toByteArray())
    }

    @Synchronized
    override fun sendCommand(commandData: ByteArray) {

        //不以"0"开头的数据前面补十个"0"
        var commandData = commandData
        // Example: "ABC" becomes "0000000000ABC", "0XY" is unchanged, and an empty command becomes
        // ten zeros.
        if (!String(commandData).startsWith("0")) {
            val buf = "0000000000" + String(commandData)
            commandData = buf.toByteArray()
        }
        // dispose clears the service when the link drops, and the command is then dropped.
        mBluetoothLeService?.sendData(commandData)
    }

    override fun dispose(): Boolean {
        Log.e("BLE_DEBUG", "BLE:Dispose Connect Thread")
        try {
            // Clearing the field makes a second dispose call skip close.
            if (mBluetoothLeService != null) {
                mBluetoothLeService!!.close(true)
                mBluetoothLeService = null
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Close bluetooth LE service failed", ex)
        }
        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // The message is handled by ThreadHandler on the connect thread, which ends its
        // Looper.loop.
        val message = Message()
        message.what = MSG_EXIT
        mHandler!!.sendMessage(message)

        return true
    }

    private class ThreadHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_EXIT) {
                looper.quit()
            }
        }
    }

    companion object {
        private val MSG_EXIT = 0

        private var TAG = "ATBluetoothLeConnect"
    }

}
