/*
 * Opens an RFCOMM connection to one Bluetooth device on a worker thread, hands the socket's
 * streams to a BluetoothSppDataReceiveThread, and then watches the link until it ends. run calls
 * startDevice first, and only when it returns true does it start the reader and call onConnected,
 * so a setup failure reaches the controller only through onConnectFailed. While the reader lives,
 * run polls the socket every 500 ms. After that, dispose stops the reader, closes the streams and
 * socket, and reports onDisconnected. dispose may also be called from another thread, which is why
 * run checks whether the reader field has already been cleared.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import android.util.Log

import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

import java.io.IOException
import java.util.UUID

class BluetoothSppConnectThread(
    context: Context,
    device: BluetoothDevice,
    commController: BaseCommController
) :
    ConnectThread(context, commController) {
    companion object {
        /**
         * Declared in the companion object, so a single value is shared by all instances.
         */
        var address: String? = null
    }

    protected var mBluetoothDevice: BluetoothDevice? = device

    protected var mBluetoothSocket: BluetoothSocket? = null
    /**
     * The same service record UUID is used for both the secure and the insecure socket creation
     * paths.
     */
    private val MY_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private val TAG = "BTSppConnectThread"

    private var mDataReceiveThread: BluetoothSppDataReceiveThread? = null

    /**
     * Opens the RFCOMM socket and its streams; returns false after reporting the failure.
     */
    private fun startDevice(): Boolean {
        // An unpaired device is refused only in secure mode; with performInsecureSppConnection
        // set, BOND_NONE still proceeds. This message goes out without the "[GS]" prefix because
        // it bypasses sendConnectionFailedMessage.
        if (mBluetoothDevice!!.bondState == BluetoothDevice.BOND_NONE && !SdkContext.performInsecureSppConnection) {
            this.mCommController.onConnectFailed("Device is not paired yet")
            return false
        }

        try {
            if (SdkContext.performInsecureSppConnection) {
                mBluetoothSocket = mBluetoothDevice!!.createInsecureRfcommSocketToServiceRecord(MY_UUID)
            } else {
                mBluetoothSocket = mBluetoothDevice!!.createRfcommSocketToServiceRecord(MY_UUID)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            sendConnectionFailedMessage("Socket init failed " + SdkUtils.getErrorMessage(e))
            return false
        }

        try {
            // connect blocks until the link is up or throws IOException, which leads to the
            // fallback below.
            mBluetoothSocket!!.connect()
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                try {
                    // The failed socket is closed before the field is overwritten; otherwise its
                    // reference would be lost while still open.
                    mBluetoothSocket?.close()
                } catch (closeError: Exception) {
                    closeError.printStackTrace()
                }
                // Fall back to the hidden createRfcommSocket on channel 1
                SdkLogUtils.e("trying fallback...")
                mBluetoothSocket = mBluetoothDevice!!.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType).invoke(mBluetoothDevice, 1) as BluetoothSocket
                mBluetoothSocket!!.connect()
            } catch (fallbackError: Exception) {
                fallbackError.printStackTrace()
                sendConnectionFailedMessage("Connection failed " + SdkUtils.getErrorMessage(fallbackError))
                try {
                    mBluetoothSocket!!.close()
                    mBluetoothSocket = null
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    sendConnectionFailedMessage("Socket close failed")
                }
                return false
            }
        }

        try {
            mInputStream = mBluetoothSocket!!.inputStream
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The packet sizes are read only on API 23 and later; on older versions these
                // inherited fields keep their previous values.
                mMaxReceivePacketSize = mBluetoothSocket!!.maxReceivePacketSize
            }
        } catch (e: IOException) {
            e.printStackTrace()
            sendConnectionFailedMessage("Get input stream failed")
            // dispose also calls onDisconnected when the socket closes, so in this case the
            // controller sees a connect failure followed by a disconnect.
            dispose()
            return false
        }

        try {
            mOutputStream = mBluetoothSocket!!.outputStream
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mMaxTransmitPacketSize = mBluetoothSocket!!.maxTransmitPacketSize
            }

        } catch (e: Exception) {
            sendConnectionFailedMessage("Get output stream failed")
            dispose()
            return false
        }

        return true
    }

    /**
     * Connects, starts the receive thread and polls until the link drops, then releases resources.
     */
    override fun run() {
        if (!startDevice()) {
            return
        }

        // The reader receives both streams but only reads from the input.
        mDataReceiveThread = BluetoothSppDataReceiveThread( mInputStream,  mOutputStream, mCommController)
        mDataReceiveThread!!.start()

        // onConnected is reported only after the reader is running, so incoming bytes have a
        // consumer from the first moment.
        mCommController.onConnected()

        // Ends when the reader stops on end of stream, a read error or dispose, or when the socket
        // reports not connected. dispose may clear the reader from another thread at any time.
        while (mDataReceiveThread?.isAlive == true && mDataReceiveThread?.isStop == false) {
            try {
                if (mBluetoothSocket != null && !mBluetoothSocket!!.isConnected) {
                    break
                }

                // A drop reported by isConnected is therefore noticed up to about 500 ms late.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                // The interruption is swallowed, so the loop goes on and re-checks its conditions.
                e.printStackTrace()
            }

        }

        // A dispose from outside has already cleared the reader and reported the disconnect.
        if (mDataReceiveThread != null) dispose()
    }

    /**
     * Stops the receive thread, closes streams and socket, and reports the disconnect.
     */
    public override fun dispose(): Boolean {
        try {
            if (mDataReceiveThread != null) {
                // Setting the flag first lets the reader's loop exit after its current read; the
                // short sleep gives it time to do so before the interrupt.
                mDataReceiveThread!!.isStop = true
            }
            Thread.sleep(10)
            if (mDataReceiveThread != null) {
                if (mDataReceiveThread!!.isAlive) {
                    mDataReceiveThread!!.interrupt()
                }
                // Clearing the field is what tells run's final check that dispose has already run.
                mDataReceiveThread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (mInputStream != null) {
                mInputStream?.close()
                mInputStream = null
            }
        } catch (e: Exception) {

        }

        try {
            if (mOutputStream != null) {
                // Flushing before close pushes out any buffered bytes that have not yet been sent.
                mOutputStream?.flush()
                mOutputStream?.close()
                mOutputStream = null
            }
        } catch (e: Exception) {
        }

        try {
            if (mBluetoothSocket != null) {
                // The socket field is not cleared, so a second dispose calls close on the same
                // socket again.
                mBluetoothSocket!!.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "close() of connect socket failed", e)
            // When close fails, this returns false without reporting onDisconnected.
            return false
        }

        mCommController.onDisconnected()
        return true
    }

    private fun sendConnectionFailedMessage(message: String) {
        // Every failure sent through this helper is prefixed with "[GS]"; for example, "Get input
        // stream failed" arrives as "[GS]Get input stream failed".
        this.mCommController.onConnectFailed("[GS]$message")
    }
}
