package analytics

import ru.belnolor.analytics.AnalyticEvent
import ru.belnolor.analytics.HmsFirebaseAnalytics
import ru.belnolor.deli_analytics_provider.analytics.DeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.FirebaseDeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.HmsDeliAnalytics

/**
 * Analytics router that fire analytics events.
 *
 * Firebase or HMS DeliAnalytics implementation instance should pass to the constructor
 * and events will be sent to that analytics system.
 *
 * @param analytics Firebase or HMS DeliAnalytics implementation instance
 */
class AnalyticsRouter(private val analytics: DeliAnalytics): HmsFirebaseAnalytics {

    /**
     * Reports "hms" or "firebase" from the runtime type of analytics; any other implementation
     * yields an empty name.
     */
    override val name: String get() = when(analytics) {
        is HmsDeliAnalytics -> "hms"
        is FirebaseDeliAnalytics -> "firebase"
        else -> ""
    }

    override fun send(event: AnalyticEvent) {
        // Forwards the name and params unchanged, with no filtering or renaming.
        analytics.send(event.name, event.params)
    }

    override fun setUserProperty(map: Map<String, String>) {
        // The whole map is passed in a single call.
        analytics.setUserProperties(map)
    }

    private companion object
}
