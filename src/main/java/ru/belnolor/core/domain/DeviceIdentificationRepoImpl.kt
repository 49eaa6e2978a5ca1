/*
 * Provides device identifiers: the Android system id, read live each time, and a random UUID
 * persisted in SharedPreferences on first request.
 */
package ru.belnolor.core.domain

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import java.util.UUID

class DeviceIdentificationRepoImpl(
    private val context: Context,
    private val preferences: SharedPreferences
) : DeviceIdentificationRepo {

    companion object {
        private const val PREF_GENERATED_DEVICE_ID = "PREF_GENERATED_DEVICE_ID"
    }

    /**
     * Read from system settings on every access; nothing is cached here.
     */
    @get:SuppressLint("HardwareIds")
    override val androidId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Later reads return the stored UUID, so the value stays fixed until the preferences are
     * cleared.
     */
    override val generatedId: String
        get() = preferences.getString(PREF_GENERATED_DEVICE_ID, null) ?: generateId()

    private fun generateId(): String =
        synchronized(this) {
            UUID.randomUUID().toString().also { id ->
                preferences.edit().putString(PREF_GENERATED_DEVICE_ID, id).apply()
            }
        }

}
