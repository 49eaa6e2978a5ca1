/*
 * Reports the manufacturer and model from android.os.Build, using fallback strings when they are
 * null, and always returns an empty language.
 */
package carsharing.anytime.datasource.mindbox

import android.os.Build
import ru.belnolor.core.domain.DeviceSettingsManager

class DeviceSettingsManagerImpl() : DeviceSettingsManager {
    override val manufacture: String get() = Build.MANUFACTURER ?: "0"

    override val model: String get() = Build.MODEL ?: "null"

    override val language: String
        get() = ""
}
