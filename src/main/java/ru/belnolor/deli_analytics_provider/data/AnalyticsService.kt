/*
 * Closed set of analytics backends: Firebase, Hms, or Unknown.
 */
package ru.belnolor.deli_analytics_provider.data

sealed class AnalyticsService {
    object Firebase : AnalyticsService()
    object Hms : AnalyticsService()
    object Unknown : AnalyticsService()
}
