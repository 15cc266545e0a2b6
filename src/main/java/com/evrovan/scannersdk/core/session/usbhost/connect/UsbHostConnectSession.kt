/*
 * Runs a USB host scanner session by binding UsbHostService, plus FloatingScanButtonService unless
 * that is disabled or the trigger method is manual, through the application context. startSession
 * must come first, because it creates the comm and command controllers and the service connections
 * that connect, setConnectListener and sendData rely on. If a SessionListener is set beforehand, a
 * background task polls every 50 ms until the needed services arrive and then reports ready, or it
 * reports a timeout after 30 seconds. connect hands the comm controller to the bound service and
 * this session to the floating button service, and endSession unbinds both.
 */
package com.evrovan.scannersdk.core.session.usbhost.connect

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
import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.session.usbhost.basic.UsbHostConsts
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonServiceConnection
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostServiceConnection

class UsbHostConnectSession(override val context: Context,private val showFloatingButton: Boolean = true):IConnectSession {
    companion object{
        /**
         * Milliseconds; at 50 ms per poll the check task makes at most about 600 checks before
         * giving up.
         */
        const val SESSION_START_TIMEOUT = 30000
    }

    override lateinit var commController: BaseCommController

    var sessionListener: SessionListener? = null

    private var mServiceIntent:Intent? = null

    private var mServiceConn: UsbHostServiceConnection? = null

    lateinit var commandController: CommandController

    private var mFloatingScanButtonServiceConnection: FloatingScanButtonServiceConnection? = null

    /**
     * The getter always reads the floating connection's service, which is null before startSession
     * binds it; a value given to the setter goes into the backing field, which the getter never
     * reads.
     */
    var floatingScanButtonService: FloatingScanButtonService? = null
        get() = mFloatingScanButtonServiceConnection?.service
        set(value) { field = value }

    init{
        if(!SdkContext.isInitialized()){
            SdkContext.initSdk(context)
        }
    }

    override fun isConnected():Boolean{
        // False before startSession and whenever the connection reports that it is not running.
        return mServiceConn?.isRunning()?:false
    }

    fun isRunning():Boolean{
        // True as soon as startSession has created the connection, even if binding failed or the
        // service has not arrived yet.
        return mServiceConn != null
    }

    override fun startSession(){
        // Each call builds new controllers and connections, replacing the ones from any earlier
        // call.
        commController = BaseCommController(context)
        commandController = CommandController(this)
        mServiceIntent = Intent(context, UsbHostService::class.java)
        mServiceConn = UsbHostServiceConnection()
        // A failed bind is reported, but setup continues, so the floating button may still be
        // bound.
        if(!context.applicationContext.bindService(mServiceIntent, mServiceConn!!,Context.BIND_AUTO_CREATE)){
            onConnectFailed("Bind bluetooth service failed")
        }
        // The poll loop repeats this same test, so it waits for exactly the services bound here.
        if(showFloatingButton && UsbHostReferences.triggerMethod!=UsbHostConsts.USB_HOST_TRIGGER_MANUAL) {
            mFloatingScanButtonServiceConnection = FloatingScanButtonServiceConnection()
            context.applicationContext.bindService(Intent(context,FloatingScanButtonService::class.java),
                mFloatingScanButtonServiceConnection!!,Context.BIND_AUTO_CREATE)
        }
        if(sessionListener!=null){
            // Without a listener set before this point, neither the ready callback nor the timeout
            // callback ever fires.
            UsbServiceCheckTask().execute("")
        }
    }

    inner class UsbServiceCheckTask : AsyncTask<String, Void, String>() {
        /**
         * Written by the background loop and read by onPostExecute on the main thread to choose
         * which callback to send.
         */
        internal var serviceConnected = false
        override fun onPreExecute() {
        }

        override fun doInBackground(vararg para: String): String {
            var startTime = System.currentTimeMillis()
            while(System.currentTimeMillis()-startTime< SESSION_START_TIMEOUT
                && !serviceConnected){
                if(showFloatingButton && UsbHostReferences.triggerMethod!=UsbHostConsts.USB_HOST_TRIGGER_MANUAL) {
                    if (mServiceConn!!.service != null &&
                        mFloatingScanButtonServiceConnection!!.service!=null ) {
                        serviceConnected = true
                        return "Done"
                    }
                }
                else{
                    if (mServiceConn!!.service != null){
                        serviceConnected = true
                        return "Done"
                    }
                }
                try {
                    // An interrupted sleep is swallowed and the loop simply polls again.
                    Thread.sleep(50)
                } catch (ie: Exception) {
                }
            }
            // Reached only on timeout, leaving serviceConnected false.
            return "Done"
        }

        override fun onProgressUpdate(vararg values: Void) {

        }

        override fun onPostExecute(result: String) {
            if(serviceConnected){
                sessionListener?.onSessionReady(this@UsbHostConnectSession)
            }else{
                sessionListener?.onSessionStartTimeOut(this@UsbHostConnectSession)
            }
        }
    }



    override fun endSession(){
        // Each unbind has its own try, so a failure on the first does not skip the second; the
        // connection fields are not cleared, so isRunning stays true afterwards.
        try {
            mServiceConn?.let{
                context.applicationContext.unbindService(mServiceConn!!)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        // Unbinds the floating button whenever startSession bound it, even if the trigger method
        // has changed since.
        if(mFloatingScanButtonServiceConnection != null) {
            try {
                mFloatingScanButtonServiceConnection?.let {
                    context.applicationContext.unbindService(mFloatingScanButtonServiceConnection!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Before startSession this only reports the failure. It assumes the bound service has already
     * arrived.
     */
    override fun connect(){
        if(!isRunning()){
            onConnectFailed("UsbHost connection service not started yet!!")
            return
        }
        // If the service has not connected yet, the safe call skips this assignment.
        mServiceConn!!.service?.commController = commController
        // Only showFloatingButton is checked here, not the trigger method; with a manual trigger
        // no floating service was bound, and there is none to wire.
        if(showFloatingButton) {
            floatingScanButtonService?.connectSession = this
        }
        // When the bound service reports it is not running, the session unbinds both services.
        if(!mServiceConn!!.service!!.isRunning()){
            endSession()
        }
    }

    override fun disconnect(){
        try {
            // Before startSession the connection is null and the resulting exception is caught and
            // logged here.
            mServiceConn!!.service?.disconnect()
        }catch(e:Exception){
            Log.e("BluetoothConnectSession",e.toString())
        }
    }

    /**
     * Before startSession has made commController, a failure is only logged.
     */
    private fun onConnectFailed(errorMessage:String){
        SdkLogUtils.logError("BluetoothConnectionSession",errorMessage)
        if(::commController.isInitialized && commController.connectListener!=null) {
            commController.connectListener!!.onConnectFailure(errorMessage)
        }
    }

    fun setConnectListener(listener:CommunicateListener){
        // Throws if called before startSession, because commController is lateinit.
        commController.connectListener = listener
    }

    override fun sendData(text:String) {
        // Data is dropped silently when the connection is missing or not running; the same rule
        // applies to the ByteArray overload below.
        if(mServiceConn?.isRunning()?:false) {
            mServiceConn?.service?.sendData(text)
        }
    }

    override fun sendData(data:ByteArray){
        if(mServiceConn?.isRunning()?:false) {
            mServiceConn?.service?.sendData(data)
        }
    }
}
