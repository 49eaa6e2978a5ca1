// Stands in, on the tests' class path only, for Xiaomi's GetApps install-referrer client, which
// AppsFlyer's SDK links against but Maven Central does not serve. ART links the SDK lazily and runs
// without it; the JVM's verifier loads these types on the SDK's first init and fails without them.
// It answers as a device without the GetApps store: the connection never becomes ready.
package com.miui.referrer.api

import android.content.Context

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)
    fun onGetAppsServiceDisconnected()
}

class GetAppsReferrerDetails(
    val installReferrer: String = "",
    val installVersion: String = "",
    val referrerClickTimestampSeconds: Long = 0,
    val installBeginTimestampSeconds: Long = 0,
    val referrerClickTimestampServerSeconds: Long = 0,
    val installBeginTimestampServerSeconds: Long = 0
)

class GetAppsReferrerClient private constructor() {
    fun isReady(): Boolean = false

    /** No GetApps store here: the listener hears that the service is unavailable. */
    fun startConnection(listener: GetAppsReferrerStateListener) =
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE)

    fun endConnection() = Unit

    fun getInstallReferrer(): GetAppsReferrerDetails = GetAppsReferrerDetails()

    class Builder {
        fun build() = GetAppsReferrerClient()
    }

    companion object {
        const val SERVICE_UNAVAILABLE = 1

        fun newBuilder(context: Context) = Builder()
    }
}
