/*
 * Adapts a SharedPreferences instance to DeliPreferencesManager. It reads booleans and strings
 * with caller-given defaults, and each write opens its own editor for a single key.
 */
package carsharing.anytime.datasource.mindbox

import android.content.SharedPreferences
import ru.belnolor.core.domain.DeliPreferencesManager

class DeliPreferencesManagerImpl(
    private val preferences: SharedPreferences,
) : DeliPreferencesManager {
    override fun getBoolean(key: String, default: Boolean): Boolean =
        preferences.getBoolean(key, default)

    override fun getString(key: String, default: String?): String? =
        preferences.getString(key, default)

    override fun putBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads through this instance see the value straight away.
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
