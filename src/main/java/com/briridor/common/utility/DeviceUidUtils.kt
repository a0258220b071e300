/*
 * Returns a device identifier that stays the same across calls. A value already stored in default
 * SharedPreferences wins. Otherwise ANDROID_ID is used, or a random UUID replaces it. The chosen
 * value is saved so later calls read it back.
 */
package com.briridor.common.utility

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.preference.PreferenceManager
import java.util.UUID

object DeviceUidUtils {
    private const val KEY_DEVICE_UID = "briridor_device_uuid_key"
    private const val EMULATOR_ANDROID_ID = "9774d56d682e549c"

    @SuppressLint("HardwareIds")
    fun getDeviceUUID(context: Context): String =
        getStoredUuid(context) ?: generateUuid(context)

    private fun getStoredUuid(context: Context): String? {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        return sharedPrefs.getString(KEY_DEVICE_UID, null)
    }

    @SuppressLint("HardwareIds")
    private fun generateUuid(context: Context): String {
        val preUid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // Falls back to a random UUID when ANDROID_ID is missing, empty or the known shared emulator value
        val uid = if (preUid.isNotEmpty() && preUid != EMULATOR_ANDROID_ID) preUid else UUID.randomUUID().toString()
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // commit writes synchronously, so the value is on disk before it is returned, and the next
        // getDeviceUUID call finds it instead of generating a new one.
        sharedPrefs.edit().putString(KEY_DEVICE_UID, uid).commit()
        return uid
    }
}
