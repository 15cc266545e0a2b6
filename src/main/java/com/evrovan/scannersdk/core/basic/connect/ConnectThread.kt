/*
 * Abstract base for transport threads. Subclasses assign the streams through their protected
 * setters and implement dispose. sendCommand writes to mOutputStream while holding the instance
 * lock, so writes from different threads do not interleave. mCommController comes from the
 * constructor and can be replaced later through setOnConnectedListener.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.content.Context

import cn.nortaro.fms.support.utils.SdkLogUtils

import java.io.InputStream
import java.io.OutputStream

abstract class ConnectThread : Thread {
    var mOutputStream: OutputStream? = null
        protected set
    var mInputStream: InputStream? = null
        protected set
    var myContext: Context

    protected var mMaxReceivePacketSize: Int
    protected var mMaxTransmitPacketSize: Int

    protected var mCommController: BaseCommController

    constructor(myContext: Context, commController: BaseCommController) {
        this.myContext = myContext

        // Both sizes start at -1 until a subclass assigns them.
        this.mMaxReceivePacketSize = -1
        this.mMaxTransmitPacketSize = -1

        this.mCommController = commController
    }

    fun setOnConnectedListener(baseInterface: BaseCommController) {
        this.mCommController = baseInterface
    }

    abstract fun dispose(): Boolean

    /**
     * Does nothing while mOutputStream is null, so commands sent before a subclass sets the stream
     * are dropped. Exceptions from write or flush reach the caller.
     */
    @Synchronized
    open fun sendCommand(commandData: ByteArray) {
        if (mOutputStream != null) {
            mOutputStream?.write(commandData)
            mOutputStream?.flush()
        }
    }

    @Synchronized
    open fun sendCommand(commandText: String) {
        if (mOutputStream != null) {
            // Kotlin's toByteArray encodes as UTF-8 by default. The nested call to the byte
            // overload takes the same reentrant lock, so it does not block.
            val commandData = commandText.toByteArray()
            sendCommand(commandData)
            // Logged only when the stream was non-null at the check above.
            SdkLogUtils.d("Send command $commandText")
        }
    }

}
