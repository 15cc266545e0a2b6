/*
 * Runs a scanner connection by binding to BluetoothConnectService and passing connect, disconnect
 * and send calls to the bound service. startSession must come first: it creates commController and
 * commandController, binds the service and, if a session listener is already set, starts a
 * background poll that reports either readiness or a timeout. connect() then gives commController
 * to the service, asks for the adapter to be enabled if it is off, and connects to the device set
 * through setBluetoothDeviceToConnect. Connection failures are logged and sent to commController's
 * connect listener.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothServiceConnection

/**
 * Bluetooth connection session 
 *
 */
class BluetoothConnectSession
/**
 * Construct this bluetooth connect session
 */(override val context: Context) : IConnectSession {
    // Assigned only in startSession; calling setConnectListener before startSession throws
    // UninitializedPropertyAccessException.
    override lateinit var commController: BaseCommController
    private var bluetoothDeviceToConnect: BluetoothDevice? = null
    private var mServiceIntent: Intent? = null
    private var mBtServiceConn: BluetoothServiceConnection? = null
    lateinit var commandController: CommandController
    private var sessionListener: SessionListener? = null
    fun getBluetoothDeviceToConnect(): BluetoothDevice? {
        return bluetoothDeviceToConnect
    }

    fun setBluetoothDeviceToConnect(bluetoothDeviceToConnect: BluetoothDevice?) {
        this.bluetoothDeviceToConnect = bluetoothDeviceToConnect
    }

    fun getSessionListener(): SessionListener? {
        return sessionListener
    }

    fun setSessionListener(sessionListener: SessionListener?) {
        this.sessionListener = sessionListener
    }

    // True from startSession onward; it shows that the connection object exists, not that the
    // service is bound.
    val isRunning: Boolean
        get() = mBtServiceConn != null

    // Delegates to the service connection's own running flag, and is false before startSession.
    override val isConnected: Boolean
        get() = if (mBtServiceConn != null) mBtServiceConn!!.isRunning else false

    override fun startSession() {
        // The controllers are created before binding, so onConnectFailed can reach the connect
        // listener if the bind fails.
        commController = BaseCommController(context)
        commandController = CommandController(this)
        mServiceIntent = Intent(context, BluetoothConnectService::class.java)
        mBtServiceConn = BluetoothServiceConnection()
        val bindResult = context.applicationContext.bindService(
            mServiceIntent!!,
            mBtServiceConn!!,
            Context.BIND_AUTO_CREATE
        )
        // A failed bind is reported right away, but the check task below still starts when a
        // listener is set, and it then reports a timeout after SESSION_START_TIMEOUT.
        if (!bindResult) {
            onConnectFailed("Bind bluetooth service failed")
        }
        // The session listener must be set before startSession; otherwise neither onSessionReady
        // nor onSessionStartTimeOut is ever called.
        if (sessionListener != null) {
            BluetoothServiceCheckTask().execute("")
        }
    }

    override fun endSession() {
        try {
            if (mBtServiceConn != null) {
                // Unbinds through applicationContext so that it matches the context used by
                // bindService.
                context.applicationContext.unbindService(mBtServiceConn!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun connect() {
        if (!isRunning) {
            onConnectFailed("Bluetooth connection service not started yet!")
            return
        }
        // The safe call skips this when the service is not yet bound, and the null check below
        // then reports the failure.
        mBtServiceConn!!.service?.setCommController(commController)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Turn Bluetooth on if it is off
        if (!adapter.isEnabled) {
            adapter.enable()
        }
        if (mBtServiceConn!!.service == null) {
            onConnectFailed("Bluetooth connection service not started yet!!")
        } else {
            mBtServiceConn!!.service?.connectDevice(bluetoothDeviceToConnect)
        }
    }

    override fun disconnect() {
        try {
            // If startSession was never called, the !! throws, and the exception is caught and
            // logged here.
            mBtServiceConn!!.service?.disconnect()
        } catch (e: Exception) {
            Log.e("BluetoothConnectSession", e.toString())
        }
    }

    /**
     * Connect failed 
     *
     * @param msg Error message
     */
    private fun onConnectFailed(msg: String) {
        SdkLogUtils.logError("BluetoothConnectionSession", msg)
        // With no connect listener set, or before startSession made the controller, a failure is
        // only logged.
        if (::commController.isInitialized && commController.connectListener != null) {
            commController.connectListener!!.onConnectFailure(msg)
        }
    }

    fun setConnectListener(listener: CommunicateListener) {
        commController.connectListener = listener
    }

    override fun sendData(text: String) {
        // Data is dropped without any notice when no session exists or the service is not running.
        if (mBtServiceConn != null) {
            if (mBtServiceConn!!.isRunning) {
                mBtServiceConn!!.service?.sendData(text)
            }
        }
    }

    override fun sendData(data: ByteArray) {
        if (mBtServiceConn != null) {
            if (mBtServiceConn!!.isRunning) {
                mBtServiceConn!!.service?.sendData(data)
            }
        }
    }

    /**
     * Connect session check task 
     *
     */
    inner class BluetoothServiceCheckTask : AsyncTask<String, Void?, String>() {
        internal var serviceConnected = false
        override fun onPreExecute() {}
        override fun doInBackground(vararg params: String): String {
            val startMills = System.currentTimeMillis()
            // Polls every 50 ms for up to 30000 ms. For example, if the service binds after 120
            // ms, there are about three sleeps before the flag is set and the loop ends.
            while (System.currentTimeMillis() - startMills < SESSION_START_TIMEOUT && !serviceConnected) {
                if (mBtServiceConn!!.service == null) {
                    try {
                        Thread.sleep(50)
                    } catch (e: Exception) {
                    }
                    continue
                } else {
                    serviceConnected = true
                    break
                }
            }
            return "Done"
        }

        override fun onProgressUpdate(vararg values: Void?) {}
        /**
         * Runs on the main thread after doInBackground, so listener callbacks arrive there.
         */
        override fun onPostExecute(result: String) {
            if (serviceConnected) {
                if (sessionListener != null) {
                    (sessionListener as SessionListener).onSessionReady(this@BluetoothConnectSession)
                }
            } else {
                if (sessionListener != null) {
                    (sessionListener as SessionListener).onSessionStartTimeOut(this@BluetoothConnectSession)
                }
            }
        }
    }

    companion object {
        /**
         * In milliseconds, compared against differences of System.currentTimeMillis().
         */
        const val SESSION_START_TIMEOUT = 30000
    }

    init {
        // Runs at construction, so SdkContext is set up before startSession or any other call uses
        // it.
        if (!SdkContext.isInitialized) {
            SdkContext.initSdk(context)
        }
    }
}
