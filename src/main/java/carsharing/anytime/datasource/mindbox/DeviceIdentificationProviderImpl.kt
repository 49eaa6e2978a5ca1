/*
 * Provides a device id that is created once as a random UUID and kept in SharedPreferences, so
 * every later read returns the same value. androidId is always an empty string.
 */
package carsharing.anytime.datasource.mindbox

import android.content.SharedPreferences
import ru.belnolor.core.domain.DeviceIdentificationProvider
import java.util.UUID

class DeviceIdentificationProviderImpl(
    private val preferences: SharedPreferences,
) : DeviceIdentificationProvider {
    override val androidId: String = ""

    override val generatedId: String
        get() {
            return preferences.getString(PREF_GENERATED_DEVICE_ID, null) ?: generateAndStoreId()
        }

    private fun generateAndStoreId(): String {
        // The lock is the companion object, so it is shared by all instances. Reading again inside
        // the lock lets a caller that waited reuse the id the first caller stored instead of
        // writing a second UUID.
        synchronized(Companion) {
            preferences.getString(PREF_GENERATED_DEVICE_ID, null)?.let { return it }
            val generatedId = UUID.randomUUID().toString()
            preferences.edit().putString(PREF_GENERATED_DEVICE_ID, generatedId).apply()
            return generatedId
        }
    }

    companion object {
        private const val PREF_GENERATED_DEVICE_ID = "PREF_GENERATED_DEVICE_ID"
    }
}
