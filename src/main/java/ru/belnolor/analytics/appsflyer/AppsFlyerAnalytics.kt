/*
 * Sends analytics events to AppsFlyer, implementing Analytics under the name "appsflyer". The SDK
 * is set up lazily, so init, start and the ANDROID_ID hand-off happen on the first send call, not
 * at construction.
 */
package ru.belnolor.analytics.appsflyer

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.appsflyer.AppsFlyerLib
import ru.belnolor.analytics.AnalyticEvent
import ru.belnolor.analytics.Analytics

@SuppressLint("HardwareIds")
class AppsFlyerAnalytics(
    private val context: Context,
    private val appsFlyerKey: String
) : Analytics {

    override val name: String
        get() = NAME

    /**
     * Built once on first access, with init before start. Reading ANDROID_ID is wrapped in
     * runCatching, so a failure there still leaves the started SDK in use.
     */
    private val appsflyer by lazy<AppsFlyerLib> {
        AppsFlyerLib.getInstance().apply {
            init(appsFlyerKey, ConversionListener(), context)
            anonymizeUser(false)
            setDebugLog(false)
            start(context)
            runCatching {
                @SuppressLint("HardwareIds")
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                setAndroidIdData(androidId.toString())
            }
        }
    }

    override fun send(event: AnalyticEvent) {
        appsflyer.logEvent(context, event.name, event.params)
    }

    private companion object {

        const val NAME = "appsflyer"
    }
}
