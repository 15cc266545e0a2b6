/*
 * Lists the supported model names and stores one chosen model number in private shared
 * preferences. The same TAG string serves as both the preferences file name and the key.
 */
package com.evrovan.scannersdk.core.basic.data

import android.content.Context

object ScannerModelData {
    private val AllModel = arrayOf("M300","M500")

    private const val TAG = "ScannerModel"
    fun getAllModel(): Array<String> {
        return AllModel
    }
    fun saveModel(myContext: Context, model: Int) {
        val sharedPreferences = myContext.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putInt(TAG, model)
        // commit writes synchronously on the calling thread.
        editor.commit()
    }

    fun getModel(myContext: Context): Int {
        val sharedPreferences =myContext.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
        // Returns 0 when nothing has been saved yet.
        return sharedPreferences.getInt(TAG, 0)
    }
}
