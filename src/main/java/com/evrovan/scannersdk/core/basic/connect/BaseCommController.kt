/*
 * Base for scanner communication controllers. Transport code may call the public on* methods from
 * any thread, and each one posts a Message to mHandler. handleMessage then passes the event to
 * connectListener and, for some events, to an app broadcast. Raw bytes go to a broadcast, to the
 * listener and to the DataProcessUnit queue, in that order. Complete packets go through
 * ScannerReceivedData.processData, battery changes come back through a listener set in the
 * constructor, and every broadcast is skipped when SdkReceiveConfig.sendBroadcast is false.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message

import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.data.ScannerReceivedData
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.dataprocess.DataProcessUnit
import com.evrovan.scannersdk.support.basic.IDisposable

import org.json.JSONObject

/**
 * 通讯线程基类，所有通讯方式的通讯类继承
 */
open class BaseCommController : IDisposable {

    /**
     * Message codes for mHandler: each on* method posts one of these, and handleMessage branches
     * on the same value, so a new event needs both a poster and a matching branch.
     */
    val MSG_CONNECTED = 10
    val MSG_CONNECT_FAILED = 20
    val MSG_DISCONNECTED = 30
    val MSG_RAW_DATA_RECEIVED = 40
    val MSG_RAW_DATA_RECEIVE_ERROR = 45
    val MSG_DATA_RECEIVED = 50
    val MSG_COMMAND_RESPONSE = 60
    val MSG_COMMAND_NO_RESPONSE = 70

    protected var mContext: Context
    var isActivated = true

    internal val dataProcessUnit: DataProcessUnit
    private val mScannerReceivedData: ScannerReceivedData
    var connectListener: CommunicateListener? = null

    constructor(context: Context) {
        mContext = context
        dataProcessUnit = DataProcessUnit(this)

        mScannerReceivedData = ScannerReceivedData()
        // The callback reads connectListener when a battery change arrives, not at construction,
        // so a listener assigned later still receives battery updates.
        mScannerReceivedData.batteryDataListener = object : ScannerReceivedData.BatterDataListener {
            override fun onBatteryPercentageChange(voltage: String, percentage: String) {
                if (connectListener != null) {
                    connectListener!!.onBatteryDataReceived(voltage, percentage)
                }
                sendBatteryBroadcast(voltage, percentage)
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the controller, and it throws if
     * that thread has none. Property initializers run before the constructor body, so the
     * controller must be created on a Looper thread, and every listener callback and broadcast
     * below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            // 当收到串口接收到的数据都要通过这个传入Handler进行处理，然后回调给UI进行显示
            if (msg.what == MSG_CONNECTED) {
                if (connectListener != null)
                    connectListener!!.onConnected()
            } else if (msg.what == MSG_DATA_RECEIVED) {
                DataReceive(msg.obj.toString())
            } else if (msg.what == MSG_RAW_DATA_RECEIVED) {
                // msg.obj is the boxed Byte posted by onRawDeviceDataReceived; the cast depends on
                // that pairing.
                processReceivedRawData(msg.obj as Byte)
            } else if (msg.what == MSG_RAW_DATA_RECEIVE_ERROR) {
                // The two strings travel as one JSON string built by onRawDataReceiveError and are
                // read back here under the same keys.
                var jo = JSONObject(msg.obj.toString())
                if (connectListener != null) {
                    connectListener!!.onRawDataReceiveError(jo.getString("errorMessage"), jo.getString("source"))
                }
            } else if (msg.what == MSG_COMMAND_RESPONSE) {
                var jo = JSONObject(msg.obj.toString())
                if (connectListener != null) {
                    connectListener!!.onCommandCallback(jo.getString("name"), jo.getString("data"))
                }
                // The broadcast is sent whether or not a listener is set.
                sendCommandCallbackBroadcast(jo.getString("name"), jo.getString("data"))
            } else if (msg.what == MSG_COMMAND_NO_RESPONSE) {
                if (connectListener != null) {
                    connectListener!!.onCommandNoResponse(msg.obj.toString())
                }
                sendCommandNoResponseBroadcast(msg.obj.toString())
            } else if (msg.what == MSG_DISCONNECTED) {
                if (connectListener != null)
                    connectListener!!.onDisconnected()
            } else if (msg.what == MSG_CONNECT_FAILED) {
                if (connectListener != null)
                    connectListener!!.onConnectFailure(msg.obj.toString())
            }
        }
    }

    /**
     * Releases the DataProcessUnit created in the constructor.
     */
    override fun dispose() {
        dataProcessUnit.dispose()
    }

    fun onConnected() {
        mHandler.obtainMessage(MSG_CONNECTED).sendToTarget()
    }

    fun onConnectFailed(errorMessage: String) {
        mHandler.obtainMessage(MSG_CONNECT_FAILED, errorMessage).sendToTarget()
    }

    fun onDisconnected() {
        mHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget()
    }

    /**
     * 处理接收到的数据，需要统一到此方法调用
     *
     * @param data 接收到的已经是完整数据包的数据
     */
    fun onDataReceived(data: String) {
        mHandler.obtainMessage(MSG_DATA_RECEIVED, data).sendToTarget()
    }

    fun onRawDeviceDataReceived(dataByte: Byte) {
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVED, dataByte).sendToTarget()
    }

    fun onRawDataReceiveError(errorMessage: String, source: String) {
        // Message.obj carries a single object, so both strings are packed into JSON; the keys must
        // match the ones handleMessage reads.
        var jo = JSONObject()
        jo.put("errorMessage", errorMessage)
        jo.put("source", source)
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVE_ERROR, jo.toString()).sendToTarget()
    }

    fun onCommandResponse(name: String, data: String) {
        // Packed the same way as the raw error, with the "name" and "data" keys that the
        // MSG_COMMAND_RESPONSE branch reads.
        var jo = JSONObject()
        jo.put("name", name)
        jo.put("data", data)
        mHandler.obtainMessage(MSG_COMMAND_RESPONSE, jo.toString()).sendToTarget()
    }

    fun onCommandNoResponse(errorMessage: String) {
        mHandler.obtainMessage(MSG_COMMAND_NO_RESPONSE, errorMessage).sendToTarget()
    }

    private fun processReceivedRawData(dataByte: Byte) {
        // 发送广播
        sendRawDataBroadcast(dataByte)
        // 回调事件
        if (connectListener != null) {
            connectListener!!.onRawDataReceived(dataByte)
        }
        // The byte is queued for DataProcessUnit only after the broadcast and the listener have
        // seen it.
        dataProcessUnit.queue(dataByte)
    }

    /**
     * @param data 接收到的数据
     */
    protected fun DataReceive(data: String) {
        // An empty result from processData means nothing to report: for example, a result of ""
        // reaches neither the listener nor the broadcast.
        val processData = mScannerReceivedData.processData(data)
        // 回调事件
        if (connectListener != null && processData != "") {
            connectListener!!.onDataReceived(processData)
        }
        // 发送广播
        if (processData != "") {
            sendDataBroadcast(processData)
        }
    }

    /**
     * 发送原始数据广播
     *
     * @param dataByte
     */
    protected fun sendRawDataBroadcast(dataByte: Byte) {
        // Each broadcast method returns at once when SdkReceiveConfig.sendBroadcast is false, so
        // the listener callbacks still fire while broadcasts are off.
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        // Set action
        intent.action = SdkBroadcastConfig.GetRawDataAction
        // add extra
        intent.putExtra(SdkBroadcastConfig.GetData, dataByte)
        // send broadcast
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送数据广播
     *
     * @param data
     */
    protected fun sendDataBroadcast(data: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        // Set action
        intent.action = SdkBroadcastConfig.GetDataAction
        // add extra
        intent.putExtra(SdkBroadcastConfig.GetData, data)
        // send broadcast
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送指令回调广播
     *
     * @param name
     * @param data
     */
    protected fun sendCommandCallbackBroadcast(name: String, data: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        // Set action
        intent.action = SdkBroadcastConfig.GetCommandCallBackAction
        // add extra
        intent.putExtra(SdkBroadcastConfig.GetCommandDisplayName, name)
        // Receivers read the command name and its response from two separate extras.
        intent.putExtra(SdkBroadcastConfig.GetCommandResponse, data)
        // send broadcast
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送指令无响应广播
     *
     * @param errorMessage
     */
    protected fun sendCommandNoResponseBroadcast(errorMessage: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        // Set action
        intent.action = SdkBroadcastConfig.GetCommandNoResponseAction
        // add extra
        intent.putExtra(SdkBroadcastConfig.GetErrorMessage, errorMessage)
        // send broadcast
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送电池电量百分比变更广播
     *
     * @param voltage
     * @param battery
     */
    protected fun sendBatteryBroadcast(voltage: String, battery: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        // Set action
        intent.action = SdkBroadcastConfig.GetBatteryDataAction
        // add extra
        intent.putExtra(SdkBroadcastConfig.GetBatteryVoltageData, voltage)
        intent.putExtra(SdkBroadcastConfig.GetBatteryPercentageData, battery)

        // FLAG_INCLUDE_STOPPED_PACKAGES lets this broadcast also reach receivers in apps that are
        // in the stopped state; the other broadcasts in this class do not set it.
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES

        mContext.sendBroadcast(intent)
    }

}
