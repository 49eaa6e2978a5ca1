/*
 * Forwards DeliAnalytics calls to the Huawei HMS analytics instance, with the client ID read from
 * HmsInstanceId instead. Events are flattened into a string-only Bundle, the same as the Firebase
 * variant.
 */
package ru.belnolor.deli_analytics_provider.analytics

import android.os.Bundle

import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.analytics.HiAnalyticsInstance

class HmsDeliAnalytics(
    private val hiAnalyticsInstance: HiAnalyticsInstance,
    private val hmsInstanceId: HmsInstanceId
) : DeliAnalytics {
    override fun getClientId() = hmsInstanceId.id

    override fun send(eventName: String, params: Map<String, Any>) {
        Bundle().apply {
            params.forEach {
                // Each value goes through toString(), so non-string types lose their type.
                putString(it.key, it.value.toString())
            }
        }.also {
            hiAnalyticsInstance.onEvent(eventName, it)
        }
    }

    override fun setUserProperties(userProperties: Map<String, String>) {
        userProperties.forEach {
            // Each map entry becomes a separate setUserProfile call.
            hiAnalyticsInstance.setUserProfile(it.key, it.value)
        }
    }
}
