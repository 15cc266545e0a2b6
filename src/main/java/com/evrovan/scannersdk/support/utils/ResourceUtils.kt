package com.evrovan.scannersdk.support.utils

import android.content.Context

object ResourceUtils {
    /**
     * The string resource of the given name in the app's package, or defaultValue when there is
     * none.
     */
    fun getString(context: Context, name: String, defaultValue: String = ""): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) defaultValue else context.getString(id)
    }
}
