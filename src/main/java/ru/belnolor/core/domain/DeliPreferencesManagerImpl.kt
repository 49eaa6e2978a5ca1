/*
 * Stores strings and booleans in the injected SharedPreferences, one key per call.
 */
package ru.belnolor.core.domain

import android.content.SharedPreferences

class DeliPreferencesManagerImpl(private val preferences: SharedPreferences) : DeliPreferencesManager {

    override fun putString(key: String, value: String) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences.edit()
            .putString(key, value)
            .apply()
    }

    /**
     * Overrides inherit the interface defaults, so a plain getString(key) passes null through
     * here.
     */
    override fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit()
            .putBoolean(key, value)
            .apply()
    }

}
