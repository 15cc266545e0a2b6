/*
 * Holds the fixed list of scanner model names and keeps the one chosen model in a private
 * SharedPreferences file. The getters and items expose the same eleven names, though items puts X3
 * before X5. getModel and setModel both use TAG as the preferences file name and as the key, so
 * they read and write one shared entry.
 */
package com.evrovan.scannersdk.core.basic

import android.content.Context

import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

// 扫描头型号
object ScannerModel {

    private var TAG = "ScannerModel"

    private var SCANNER_MODEL_M300 = "M300"
    private var SCANNER_MODEL_M300PRO = "M300Pro"
    private var SCANNER_MODEL_M100 = "M100"
    private var SCANNER_MODEL_M500 = "M500"
    private var SCANNER_MODEL_R1000 = "R1000"
    private var SCANNER_MODEL_R1000U = "R1000U"
    private var SCANNER_MODEL_R1300 = "R1300"
    private var SCANNER_MODEL_R1300U = "R1300U"
    private var SCANNER_MODEL_R1001 = "R1001"
    private var SCANNER_MODEL_X5 = "X5"
    private var SCANNER_MODEL_X3 = "X3"

    /**
     * Built once when the object is first used, from the field values at that time.
     */
    val items: Array<String> = arrayOf(SCANNER_MODEL_M300, SCANNER_MODEL_M300PRO, SCANNER_MODEL_M100, SCANNER_MODEL_M500,
            SCANNER_MODEL_R1000, SCANNER_MODEL_R1000U, SCANNER_MODEL_R1300, SCANNER_MODEL_R1300U, SCANNER_MODEL_R1001,
            SCANNER_MODEL_X3, SCANNER_MODEL_X5)

    fun getM300(): String {
        return SCANNER_MODEL_M300
    }

    fun getM300Pro(): String {
        return SCANNER_MODEL_M300PRO
    }

    fun getM100(): String {
        return SCANNER_MODEL_M100
    }

    fun getM500(): String {
        return SCANNER_MODEL_M500
    }

    fun getR1000(): String {
        return SCANNER_MODEL_R1000
    }

    fun getR1000U(): String {
        return SCANNER_MODEL_R1000U
    }

    fun getR1300(): String {
        return SCANNER_MODEL_R1300
    }

    fun getR1300U(): String {
        return SCANNER_MODEL_R1300U
    }

    fun getR1001(): String {
        return SCANNER_MODEL_R1001
    }

    fun getX5(): String {
        return SCANNER_MODEL_X5
    }

    fun getX3(): String {
        return SCANNER_MODEL_X3
    }

    /**
     * When nothing has been saved, the default empty string is returned; either way the stored
     * value passes through ifNullTrim before it is returned.
     */
    fun getModel(myContext: Context): String =
            myContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(TAG, "").ifNullTrim()

    fun setModel(myContext: Context, value: String) {
        val sp = myContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
        sp.putString(TAG, value)
        // commit writes synchronously, so a getModel call made right after setModel returns sees
        // the new value.
        sp.commit()
    }
}
