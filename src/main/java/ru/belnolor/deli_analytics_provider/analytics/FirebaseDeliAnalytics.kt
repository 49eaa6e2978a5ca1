/*
 * Forwards DeliAnalytics calls to FirebaseAnalytics: events become a Bundle logged under the event
 * name, and each user property is set one at a time.
 */
package ru.belnolor.deli_analytics_provider.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseDeliAnalytics(
    private val firebase: FirebaseAnalytics
) : DeliAnalytics {
    override fun getClientId() = firebase.firebaseInstanceId

    override fun send(eventName: String, params: Map<String, Any>) {
        Bundle().apply {
            params.forEach {
                // Every value is stored as a string via toString(), so numbers and booleans reach
                // Firebase as text.
                putString(it.key, it.value.toString())
            }
        }.also { bundle ->
            firebase.logEvent(eventName, bundle)
        }
    }

    override fun setUserProperties(userProperties: Map<String, String>) {
        userProperties.forEach { property ->
            firebase.setUserProperty(property.key, property.value)
        }
    }
}
