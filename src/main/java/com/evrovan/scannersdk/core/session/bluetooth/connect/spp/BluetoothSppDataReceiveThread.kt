/*
 * Runs a blocking read loop on its own thread: each read pulls up to 1024 bytes from the input
 * stream, and the bytes are passed one at a time to the controller's onRawDeviceDataReceived. The
 * loop ends when isStop is set, when the stream reports its end, or when a read throws; a throw is
 * reported through onRawDataReceiveError.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

import java.io.InputStream
import java.io.OutputStream

/**
 * Reads raw bytes from the SPP input stream and forwards each one to the controller.
 */
class BluetoothSppDataReceiveThread(
        inputStream: InputStream?,
        outputStream: OutputStream?,
        baseInterface: BaseCommController
) : Thread() {
    private var mInputStream: InputStream? = inputStream
    private var mOutputStream: OutputStream? = outputStream
    private var commController: BaseCommController = baseInterface

    /**
     * This flag is set here on end of stream or error, and by the owner through dispose or
     * interrupt; the owner polls it to detect the end.
     */
    var isStop = false

    private val TAG = "GSBluetoothInputStream"

    override fun run() {
        readResult()
    }

    private fun readResult() {
        var bytes : Int
        var buffer : ByteArray

        try {
            buffer = ByteArray(1024)


            while (!this.isStop) {
                 bytes = this.mInputStream!!.read(buffer)
                 // End of stream
                 if(!(bytes > -1)) {
                        this.isStop = true
                     break
                }

                // Only the first bytes entries are forwarded. For example, a read that returns 3
                // sends buffer[0] through buffer[2], and older data beyond them is ignored.
                for (i in 0 until bytes) {
                    commController.onRawDeviceDataReceived(buffer[i])
                }
            }


        } catch (e: Exception) {
            SdkLogUtils.e("read failed" + e.message, TAG)
            commController.onRawDataReceiveError(SdkUtils.getErrorMessage(e), "BluetoothSppDataReceiveThread")
            e.printStackTrace()

            isStop=true
        }

    }

    override fun interrupt() {
        try {
            super.interrupt()
            // The flag is set after super.interrupt, so the loop also stops at its next check even
            // if the read did not throw.
            isStop = true
        } catch (e: Exception) {

        }

    }
}
