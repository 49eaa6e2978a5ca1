/*
 * Contract for crash reporting: tagging reports with a user and recording errors.
 */
package ru.belnolor.core.domain

interface Crashlytics {

    fun setUserId(identifier: String?)

    fun logError(throwable: Throwable)
}
