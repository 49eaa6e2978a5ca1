/*
 * Key-value storage contract for strings and booleans, with defaults of null and false when no
 * default is passed.
 */
package ru.belnolor.core.domain

interface DeliPreferencesManager {

    fun putString(key: String, value: String)
    fun getString(key: String, defaultValue: String? = null): String?

    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
}
