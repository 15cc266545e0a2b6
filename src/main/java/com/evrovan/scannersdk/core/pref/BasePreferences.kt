/*
 * Static typed read and write helpers over the SharedPreferences held by SdkContext.appPrefs,
 * which the subclasses' companions call with their own key constants. A read returns the given
 * default when the key is absent, and a write applies a single-key edit.
 */
package com.evrovan.scannersdk.core.pref

import android.content.SharedPreferences
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

@Suppress("unused")
internal open class BasePreferences {
    companion object {
        /**
         * Throws through !! if SdkContext.appPrefs has not been set before the first preference
         * access.
         */
        val appPrefs: SharedPreferences
            get() = SdkContext.appPrefs!!

        @JvmOverloads
        fun getString(resStr: String, defaultValue: String = ""): String {
            return appPrefs.getString(resStr, defaultValue).ifNullTrim()
        }

        fun putString(resStr: String, value: String) {
            appPrefs.edit().putString(resStr, value).apply()
        }

        @JvmOverloads
        fun getBoolean(resStr: String, defaultValue: Boolean = false): Boolean {
            return appPrefs.getBoolean(resStr, defaultValue)
        }

        fun putBoolean(resStr: String, value: Boolean) {
            appPrefs.edit().putBoolean(resStr, value).apply()
        }

        @JvmOverloads
        fun getLong(resStr: String, defaultValue: Long = 0): Long {
            return appPrefs.getLong(resStr, defaultValue)
        }

        fun putLong(resStr: String, value: Long?) {
            appPrefs.edit().also {
                it.putLong(resStr, value!!).apply()
            }
        }

        @JvmOverloads
        fun getInt(resStr: String, defaultValue: Int = 0): Int {
            return appPrefs.getInt(resStr, defaultValue)
        }

        fun putInt(resStr: String, value: Int?) {
            appPrefs.edit().also {
                it.putInt(resStr, value!!).apply()
            }
        }
    }
}
