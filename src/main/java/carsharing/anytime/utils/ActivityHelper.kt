package carsharing.anytime.utils

import android.content.Context
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.BusinessType
import com.google.gson.Gson

/**
 * The signed-in session kept in the app's preferences: token, user, login, ids and the what's new
 * version. Every instance reads the same stored values.
 */
class ActivityHelper(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    var token: String
        get() = preferences.getString(KEY_TOKEN, null).orEmpty()
        set(value) = preferences.edit().putString(KEY_TOKEN, value).apply()

    var user: UserData?
        get() = preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, UserData::class.java) }
        set(value) = preferences.edit().putString(KEY_USER, value?.let(gson::toJson)).apply()

    fun setLogin(login: String) = preferences.edit().putString(KEY_LOGIN, login).apply()

    /**
     * Clears everything that belongs to the signed-in user; the device id and the what's new
     * version stay.
     */
    fun onLogout() = preferences.edit()
        .remove(KEY_TOKEN)
        .remove(KEY_USER)
        .remove(KEY_LOGIN)
        .remove(KEY_USER_ID)
        .remove(KEY_SESSION_ID)
        .remove(KEY_WAITING)
        .remove(KEY_BUSINESS_TYPE)
        .apply()

    fun getUserId(): String = preferences.getString(KEY_USER_ID, null).orEmpty()

    fun setUserId(userId: String?) = preferences.edit().putString(KEY_USER_ID, userId).apply()

    fun getSessionId(): String = preferences.getString(KEY_SESSION_ID, null).orEmpty()

    fun setSessionId(sessionId: String?) = preferences.edit().putString(KEY_SESSION_ID, sessionId).apply()

    fun getDeviceId(): String = preferences.getString(KEY_DEVICE_ID, null).orEmpty()

    fun saveDeviceId(deviceId: String) = preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply()

    fun getVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /**
     * The business type last set at start; before that the stored user's, and without either, B2C.
     */
    fun getBusinessType(): String =
        preferences.getString(KEY_BUSINESS_TYPE, null) ?: user?.businessType ?: BusinessType.Type.B2C.value

    fun setBusinessType(businessType: String) = preferences.edit().putString(KEY_BUSINESS_TYPE, businessType).apply()

    /**
     * True until the first start with an active account has been reported on this install.
     */
    fun isPendingStart(): Boolean = preferences.getBoolean(KEY_PENDING_START, true)

    fun setPendingStart(pending: Boolean) = preferences.edit().putBoolean(KEY_PENDING_START, pending).apply()

    fun getWhatsNewVersion(): String? = preferences.getString(KEY_WHATS_NEW_VERSION, null)

    fun setWhatsNewVersion(version: String) = preferences.edit().putString(KEY_WHATS_NEW_VERSION, version).apply()

    fun setWaiting(waiting: Boolean) = preferences.edit().putBoolean(KEY_WAITING, waiting).apply()

    companion object {
        private const val PREFERENCES_NAME = "session"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER = "user"
        private const val KEY_LOGIN = "login"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_WHATS_NEW_VERSION = "whats_new_version"
        private const val KEY_WAITING = "waiting"
        private const val KEY_BUSINESS_TYPE = "business_type"
        private const val KEY_PENDING_START = "pending_start"
    }
}
