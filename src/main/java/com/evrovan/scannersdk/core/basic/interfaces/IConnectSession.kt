package com.evrovan.scannersdk.core.basic.interfaces

import android.content.Context

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

/**
 * A session must be started before connect, sendData or isConnected are used, and ended when the
 * owner is destroyed.
 */
interface IConnectSession {
    /**
     * The controller used for the live connection; the session creates it in startSession.
     */
    var commController: BaseCommController

    /**
     * Start listening for state changes in the scanner connection to obtain the connected ScannerConnect interface.
     * <br></br>The method must be called first when initialized to obtain the interface.
     * The start and end times of listening are determined by startSession(), endSession()
     */
    fun startSession()

    /**
     * Send the server service to attempt to connect the scanner.
     */
    fun connect()

    /**
     * The server service is asked to disconnect the scanner connection.
     */
    fun disconnect()

    /**
     * Is the scanner currently connected?
     */
    val isConnected: Boolean

    /**
     * Send commands to the currently connected scanner using strings.
     */
    fun sendData(text: String)

    /**
     * Send commands to the currently connected scanner using byte[].
     */
    fun sendData(data: ByteArray)

    /**
     * Stop listening for scanner connection state changes.
     * <br></br>The method is called, for example, during the onDestroy phase.
     */
    fun endSession()

    /**
     * Get Session Context.
     */
    val context: Context?
}
