/*
 * Turns accelerometer readings into scan requests: the init block calls start(), which registers
 * this object for accelerometer events at UI rate if the device has that sensor. Each
 * onSensorChanged call is throttled twice, first by a two-second pause after the last trigger and
 * then by a minimum gap of UPDATE_INTERVAL_TIME milliseconds between processed readings. A reading
 * whose z value lies strictly between -7 and 7 calls onScan on the registered listener.
 * setOnScanListener must be called before a qualifying reading arrives, since onScan is reached
 * through a non-null assertion.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

class SensorManagerHelper(private val context: Context) : SensorEventListener {
    private var onScanListener: OnScanListener? = null
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var lastUpdateTime: Long = 0
    private var lastTriggerTime: Long = 0
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    private var xz_angle = 0f
    private var zy_angle = 0f
    private var xy_angle = 0f
    fun start() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor != null) {
            sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() {
        sensorManager!!.unregisterListener(this)
    }

    fun setOnScanListener(onScanListener: OnScanListener) {
        this.onScanListener = onScanListener
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Locking on this makes each check and update of lastUpdateTime and lastTriggerTime happen
        // as one step.
        synchronized(this) {
            val current = System.currentTimeMillis()
            val diffTime = current - lastUpdateTime
            // Ignore events for two seconds after a scan was triggered
            if (current - lastTriggerTime < 2000) {
                return
            }
            // For example, if the last processed reading was at 1000 ms and this one arrives at
            // 1030 ms, the 30 ms gap is under 50 and the event is dropped.
            if (diffTime < UPDATE_INTERVAL_TIME) {
                return
            }
            lastUpdateTime = current
            val x = event.values[SensorManager.DATA_X]
            val y = event.values[SensorManager.DATA_Y]
            val z = event.values[SensorManager.DATA_Z]
            Log.d("yyy", y.toString())
            Log.d("zzz", z.toString())
            val shakeL = 7
            // Trigger a scan while the device is tilted away from lying flat
            if (z < shakeL && z > -shakeL) {
                lastX = x
                lastY = y
                lastZ = z
                // Recording the trigger time before calling onScan starts the two-second quiet
                // window checked above.
                lastTriggerTime = System.currentTimeMillis()
                onScanListener!!.onScan()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    interface OnScanListener {
        fun onScan()
    }

    companion object {
        /**
         * A gap in milliseconds, compared against differences of System.currentTimeMillis().
         */
        private var UPDATE_INTERVAL_TIME = 50
        private const val SPEED_THRESHOLD = 5000
    }

    /**
     * This init block comes after all property declarations, so every field is initialised before
     * start() registers the listener.
     */
    init {
        start()
    }
}
