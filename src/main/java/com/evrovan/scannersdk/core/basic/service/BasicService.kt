/*
 * Base Android service that owns a connection thread and passes disconnect and send requests to it
 * only while that thread is alive. The send methods report whether the command was handed to the
 * thread. stopService disconnects on a separate thread and returns at once.
 */
package com.evrovan.scannersdk.core.basic.service

import android.app.Service
import android.content.Context
import android.os.Messenger

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

abstract class BasicService : Service() {
    protected lateinit var mContext: Context
    protected var mCommController: BaseCommController? = null
    protected var mConnectThread: ConnectThread? = null
    internal var clients =
        ArrayList<Messenger>() // Message passing between service and activity

    public override fun onCreate() {
        super.onCreate()
        mContext = this
    }

    open val isRunning: Boolean
        get() = mConnectThread != null && mConnectThread!!.isAlive
    /**
     * Returns true without waiting, even when no thread was running.
     */
    fun stopService(): Boolean {
        object : Thread() {
            override fun run() {
                disconnect()
            }
        }.start()
        return true
    }

    fun disconnect() {
        if (mConnectThread != null && mConnectThread!!.isAlive) {
            mConnectThread!!.dispose()
        }
    }

    /**
     * Returns false when no live connection thread exists, and then the text is not sent.
     */
    open fun sendData(text: String): Boolean {
        if (mConnectThread != null && mConnectThread!!.isAlive) {
            mConnectThread!!.sendCommand(text)
            return true
        }
        return false
    }

    open fun sendData(bytes: ByteArray): Boolean {
        if (mConnectThread != null && mConnectThread!!.isAlive) {
            mConnectThread!!.sendCommand(bytes)
            return true
        }
        return false
    }
}
