/*
 * Sets up the process at start: Firebase, Koin with five modules, the stored device id, a
 * Crashlytics logging tree, a global RxJava error handler, Joda-Time and Places. The injected
 * fields resolve lazily, so they are only usable after startKoin. The FCM token arrives
 * asynchronously; it is then kept in TokenHolder and registered with the server if a user token is
 * already stored.
 */
package carsharing.anytime

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.multidex.MultiDexApplication
import carsharing.anytime.analytics.AnalyticsModule
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.mindbox.mindboxModule
import carsharing.anytime.koin.appModule
import carsharing.anytime.location.locationHelperModule
import carsharing.anytime.presentation.delivered.carInspectionModule
import carsharing.anytime.utils.ActivityHelper
import com.google.android.libraries.places.api.Places
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Locale
import java.util.TimeZone
import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber
import net.danlew.android.joda.JodaTimeAndroid
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import app.repository.AuthRemoteSource

open class App : MultiDexApplication() {
    /**
     * Koin resolves these on first access, not at construction, so reading one before startKoin in
     * onCreate would fail.
     */
    private val sessionPrefs: ActivityHelper by inject()
    private val apiService: AuthRemoteSource by inject()
    private val appVersion: String by inject(named("appVersion"))

    private fun getAndroidId(): String {
        return Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun onCreate() {
        super.onCreate()
        // On a device FirebaseInitProvider has done this already (it is then a no-op); Robolectric
        // starts no content provider before Application.onCreate.
        FirebaseApp.initializeApp(this)

        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    appModule,
                    locationHelperModule,
                    AnalyticsModule.getModule(),
                    carInspectionModule,
                    mindboxModule
                )
            )
        }

        // This is the first use of sessionPrefs, which is why it must come after startKoin.
        sessionPrefs.saveDeviceId(getAndroidId())

        // If the task fails, nothing is logged and TokenHolder.fcmToken is left unchanged. A null
        // token is stored as an empty string.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.d("fcm token accepted: %s", task.result?.token)
                TokenHolder.fcmToken = task.result?.token.orEmpty()
                sendFcmTokenToServer()
            }
        }

        Timber.plant(CrashlyticsTree(applicationContext))

        // Undeliverable RxJava errors go to ignoreError instead of the default handler, which
        // passes them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { throwable: Throwable -> ignoreError(throwable) }

        JodaTimeAndroid.init(this)

        Places.initialize(this, "YOUR_PLACES_API_KEY")
    }

    @SuppressLint("CheckResult", "HardwareIds")
    private fun sendFcmTokenToServer() {
        val apiKey = ActivityHelper(this).token
        // With no stored user token, registration is skipped, so the FCM token reaches the server
        // only once a user token exists.
        if (apiKey.isNotEmpty()) {
            // AuthInterceptor sends TokenHolder.token in place of the header given here.
            TokenHolder.token = apiKey
            // Sends the device id, platform "Android", the FCM token, a time-zone id such as
            // "Europe/Paris", a language code such as "en" and the app version. onErrorComplete
            // turns any failure into completion, so the bare subscribe() never raises an error.
            apiService.registerDevice(
                "Bearer $apiKey",
                getAndroidId(),
                "Android",
                TokenHolder.fcmToken,
                TimeZone.getDefault().id,
                Locale.getDefault().language,
                appVersion
            ).onErrorComplete().subscribe()
        }
    }

    private fun ignoreError(throwable: Throwable?) {
    }

    /**
     * Timber tree that drops VERBOSE and DEBUG lines and turns every other call into a non-fatal
     * Crashlytics report. Priority, tag (empty when null) and message are set as custom keys
     * before recording. A call without a throwable records a new Exception that carries the
     * message.
     */
    class CrashlyticsTree(private val context: Context) : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) return

            val throwable = t ?: Exception(message)
            FirebaseCrashlytics.getInstance().run {
                setCustomKey("priority", priority)
                setCustomKey("tag", tag ?: "")
                setCustomKey("message", message)
                recordException(throwable)
            }
        }

        companion object
    }
}
