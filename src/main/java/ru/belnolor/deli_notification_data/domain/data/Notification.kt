/*
 * Holds a notification as a map of string keys to string values.
 */
package ru.belnolor.deli_notification_data.domain.data

data class Notification(
    val params: Map<String, String>,
)
