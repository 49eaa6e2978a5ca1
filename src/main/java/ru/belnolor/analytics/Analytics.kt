/*
 * Defines an analytics backend; by default it accepts events that name it or that name no backend
 * at all.
 */
package ru.belnolor.analytics

interface Analytics {
    val name: String

    fun isShouldPost(event: AnalyticEvent): Boolean {
        return event.analytics.isEmpty() || event.analytics.contains(name)
    }

    fun send(event: AnalyticEvent)

    fun setUserProperty(properties: Map<String, String>) {}
}
