/*
 * Keeps the user id in SharedPreferences under a single key. Reads return null until a value is
 * stored, writes are saved asynchronously through apply(), and writing null removes the key.
 */
package ru.belnolor.core.domain

import android.content.SharedPreferences

class UserIdRepoImpl(
    private val preferences: SharedPreferences
) : UserIdRepo {

    override var userId: String?
        get() =
            preferences.getString(PREF_PUSH_USER_ID, null)
        set(value) {
            preferences.edit().putString(PREF_PUSH_USER_ID, value).apply()
        }

    companion object {
        private const val PREF_PUSH_USER_ID = "PREF_PUSH_USER_ID"
    }
}
