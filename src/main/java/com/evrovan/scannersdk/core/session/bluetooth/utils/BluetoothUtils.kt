/*
 * Wraps pairing operations on a BluetoothDevice: creating, removing and cancelling bonds,
 * supplying a PIN and cancelling pairing input. For createBond and setPin on KITKAT or later the
 * public BluetoothDevice methods are called. On older levels, and for the operations that have no
 * public method here, the method is looked up by name and invoked through reflection. A PIN string
 * is converted to bytes before setPin uses it, and the HID check reads the device's Bluetooth
 * class.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log

import cn.nortaro.fms.support.utils.SdkLogUtils

import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.nio.charset.Charset

object BluetoothUtils {
    /**
     * Action string of the system broadcast sent when a remote device asks to pair.
     */
    val PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST"

    fun createBond(btDevice:BluetoothDevice):Boolean{
        // Both branches yield the platform's boolean for whether bonding could start, and the
        // result is logged either way.
        var result: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = btDevice.createBond();
        } else {
            var deviceMethod: Method = btDevice.javaClass.getMethod("createBond")
            result = deviceMethod.invoke(btDevice) as Boolean
        }
        SdkLogUtils.d("createBond Result:" + result);
        return result;
    }

    fun removeBond(btDevice:BluetoothDevice):Boolean{
        var result: Boolean
        // Always goes through reflection, and any exception from the lookup or the invoke reaches
        // the caller.
        val m = btDevice.javaClass.getMethod("removeBond")
        result = m.invoke(btDevice) as Boolean
        return result;
    }

    fun setPin(device:BluetoothDevice,pin:String):Boolean{
        var result: Boolean

        val pinBytes = convertPinToBytes(pin)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = device.setPin(pinBytes)
        } else {
            // Passing ByteArray as the parameter type picks the setPin(byte[]) overload.
            val m = device.javaClass
                .getDeclaredMethod("setPin", *arrayOf<Class<*>>(ByteArray::class.java))
            result = m.invoke(device, *arrayOf(pinBytes!!)) as Boolean
            SdkLogUtils.d("Bluetooth>>setPin:$result")
        }

        return result;
    }

    fun cancelPairingUserInput(btDevice:BluetoothDevice):Boolean{
        var result: Boolean
        val method = btDevice.javaClass.getMethod("cancelPairingUserInput")
        result = method.invoke(btDevice) as Boolean
        return result;
    }

    fun cancelBondProcess(btDevice:BluetoothDevice):Boolean{
        // Any failure in the lookup or the invoke is logged and leaves this false, so callers see
        // a thrown error and a false result the same way.
        var result = false
        try {
            var method = btDevice.javaClass.getMethod("cancelBondProcess")
            result = method.invoke(btDevice) as Boolean
        }catch (e:SecurityException) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        } catch (e:IllegalArgumentException) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        } catch (e:Exception) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        }
        return result;
    }

    fun convertPinToBytes(pin:String?):ByteArray?{
        var pinBytes: ByteArray
        if (pin == null) {
            return null
        } else {
            try {
                pinBytes = pin.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.e("ContentValues", "UTF-8 not supported?!?")
                return null
            }

            // Bytes are returned only when the UTF-8 encoding is 1 to 16 bytes long; "1234" gives
            // 4 bytes, while an empty PIN or a 17-character ASCII PIN gives null.
            return if (pinBytes.size > 0 && pinBytes.size <= 16) pinBytes else null
        }
    }

    fun isHidDevice(device:BluetoothDevice):Boolean{
        var bluetoothClass = device.bluetoothClass
        // The full device class is compared, so only devices reporting exactly the keyboard class
        // count; a combined keyboard and pointing peripheral returns false.
        var deviceClass = bluetoothClass.deviceClass

        // Peripheral major class, keyboard minor class
        if (deviceClass == BluetoothClass.Device.PERIPHERAL_KEYBOARD) {
            return true;
        } else {
            return false;
        }
    }
}
