package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * A UUID that stays the same for this device: made from ANDROID_ID (a random one when there is
 * none) the first time and kept in the app's preferences.
 */
class DeviceUuidFactory(context: Context) {
    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val stored = prefs.getString(PREFS_DEVICE_ID, null)
        if (stored != null) {
            deviceUuid = UUID.fromString(stored)
        } else {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceUuid = if (androidId.isNullOrBlank()) UUID.randomUUID()
            else UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
            prefs.edit().putString(PREFS_DEVICE_ID, deviceUuid.toString()).apply()
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id"
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
