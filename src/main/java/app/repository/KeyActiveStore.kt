/*
 * Reads the is_key_active flag from SharedPreferences lazily on each subscription, giving false
 * when the flag was never stored.
 */
package app.repository

import android.content.SharedPreferences
import io.reactivex.Single

class KeyActiveStore(private val preferences: SharedPreferences) {

    fun isKeyActive(): Single<Boolean> = Single.fromCallable {
        preferences.getBoolean(KEY_IS_KEY_ACTIVE, false)
    }

    companion object {
        private const val KEY_IS_KEY_ACTIVE = "is_key_active"
    }
}
