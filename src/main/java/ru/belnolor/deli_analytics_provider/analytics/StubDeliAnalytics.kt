/*
 * No-op DeliAnalytics that gives an empty client ID and drops all events and properties.
 */
package ru.belnolor.deli_analytics_provider.analytics

class StubDeliAnalytics : DeliAnalytics {
    override fun getClientId() = ""
    override fun send(eventName: String, params: Map<String, Any>) = Unit
    override fun setUserProperties(userProperties: Map<String, String>) = Unit
}
