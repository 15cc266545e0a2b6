/*
 * Checks whether the device is registered and runs a handshake that confirms a product reply. For
 * registration, the stored UUID must match this device's UUID. The first 16 characters of the
 * encoded stored bar code must also equal the hex of 8 bytes picked out of the stored 32-character
 * scan value. SentString builds a request from a slice of the MD5 of the current time. isMyProduct
 * then checks a reply by the same byte-picking rule against the encoding of that slice, so
 * SentString must run first.
 */
package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

class RegisterArithmetic(private val myContext: Context) {

    /**
     * Set only by SentString and read by isMyProduct.
     */
    private var myValue: String? = null

    /**
     * Holds the reply text after its first 32 characters, set only when isMyProduct matches.
     */
    var myProductID: String? = null
        private set

    val isRegister: Boolean
        get() {
            val uuID: String?
            val pBarCode: String?
            val scanValue: String?
            val sharedPreferences = myContext.getSharedPreferences("data", Context.MODE_PRIVATE)
            uuID = sharedPreferences.getString("UUID", "")
            pBarCode = sharedPreferences.getString("BarCode", "")
            scanValue = sharedPreferences.getString("ScanValue", "")
            if (uuID == DeviceUuidFactory(myContext).deviceUuid.toString()) {
                var tempStr: String? = null
                try {
                    tempStr = DES.encode(pBarCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Thirty-two hex characters give 16 bytes, enough for offset 7 plus 5 bytes and
                // the last 3.
                if (scanValue!!.length != 32) {
                    return false
                }
                val plantPwd = DES.byte2hex(this.getPassWord(scanValue))
                val salt = tempStr!!.substring(0, 16)
                if (salt == plantPwd) {
                    return true
                }
            }
            return false
        }

    fun SentString(): String {
        val tempStr: String?
        val temp: String?
        tempStr = SimpleDateFormat("yyyyMMddHHmmss").format(Date(System.currentTimeMillis()))
        temp = Encrypt.MD5(tempStr)
        // Characters 8 to 15 of the digest, so always eight characters.
        myValue = temp!!.substring(8, 16)
        return "{G1069/" + myValue + "}"
    }

    fun isMyProduct(getValue: String): Boolean {
        var value = getValue
        if (value.length < 32) {
            return false
        }
        val salt = value.substring(0, 32)
        if (salt.length != 32) {
            return false
        }
        var plantPwd: String
        var encrypt: String? = ""
        try {
            encrypt = DES.encode(myValue)
            plantPwd = DES.byte2hex(this.getPassWord(salt))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        val productPwd = encrypt!!.substring(0, 16)
        if (productPwd == plantPwd) {
            // For a 40-character reply, this leaves an 8-character product ID.
            value = value.substring(32, value.length)
            myProductID = value
            return true
        }
        return false
    }

    // The low three bits of the first byte give the offset of the password bytes
    private fun getPassWord(value: String): ByteArray {
        val pw = DES.hex2byte(value)
        val bt = pw[0]
        val bits = getBits(bt.toInt())
        // For a first byte 0x2B, the bits are "00101011"; "011" gives n = 3, so bytes 4 to 8 are
        // taken.
        val s = bits.substring(5, 8)
        val n = getInt(s)
        return getAvailabilityValue(pw, n)
    }

    private fun getBits(tempInt: Int): String {
        var tempInt = tempInt
        val temp = StringBuffer(35)
        for (i in 1..8) {
            // Bit 7 is tested before each left shift, so bits come out most significant first, and
            // only the low 8 bits count.
            temp.append(if (tempInt and 128 == 0) '0' else '1')
            tempInt = tempInt shl 1
        }
        return temp.toString()
    }

    private fun getInt(s: String): Int {
        return Integer.valueOf(s, 2)
    }

    private fun getAvailabilityValue(hexArray: ByteArray, n: Int): ByteArray {
        val newValue = ByteArray(8)
        // Five bytes are taken from index n+1, then the array's last three bytes fill positions 5
        // to 7.
        for (i in 0..4) {
            newValue[i] = hexArray[i + n + 1]
        }
        for (i in 0..2) {
            newValue[i + 5] = hexArray[hexArray.size - 3 + i]
        }
        return newValue
    }
}
