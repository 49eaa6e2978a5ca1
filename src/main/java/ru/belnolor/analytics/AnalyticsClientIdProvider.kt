/*
 * Supplies an analytics client id from a suspending call; the id may be null.
 */
package ru.belnolor.analytics

interface AnalyticsClientIdProvider {
    suspend fun provide(): String?
}
