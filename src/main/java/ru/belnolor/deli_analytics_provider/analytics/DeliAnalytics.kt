/*
 * Contract that hides which analytics backend reports client IDs, events and user properties.
 */
package ru.belnolor.deli_analytics_provider.analytics

interface DeliAnalytics {
    fun getClientId(): String
    fun send(eventName: String, params: Map<String, Any>)
    fun setUserProperties(userProperties: Map<String, String>)
}
