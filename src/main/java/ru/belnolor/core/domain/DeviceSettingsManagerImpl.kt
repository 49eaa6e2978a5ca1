/*
 * Reads the device language, manufacturer and model from the Android configuration and Build
 * fields, with fallback values.
 */
package ru.belnolor.core.domain

import android.content.Context
import android.os.Build

import ru.belnolor.util.android.extensions.isAbove24

class DeviceSettingsManagerImpl(private val context: Context) : DeviceSettingsManager {

    companion object {
        private const val DEFAULT_LANGUAGE = "ru"
    }

    override val language: String
        get() {
            // With no configuration the default "ru" is returned.
            val configuration = context.resources.configuration ?: return DEFAULT_LANGUAGE
            // The newer branch takes the first entry of the locale list and falls back to "ru"
            // when the list is empty; the other branch reads the single locale field.
            val language = if (isAbove24()) configuration.locales
                .takeIf { it.size() > 0 }
                ?.let { it[0] }
                ?.language
                ?: DEFAULT_LANGUAGE
            else configuration.locale.language
            return language ?: DEFAULT_LANGUAGE
        }

    /**
     * Falls back to the literal "0" when the field is null.
     */
    override val manufacture: String
        get() = Build.MANUFACTURER ?: "0"

    override val model: String
        get() = Build.MODEL ?: "null"
}
