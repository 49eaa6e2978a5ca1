/*
 * Describes a displayable notification; only message is required, and other fields default to
 * empty strings, null or no actions.
 */
package ru.belnolor.deli_notification_data.domain.data

import android.os.Bundle

data class NotificationData(
    val id: String = "",
    val title: String = "",
    val message: String,
    val imageUrl: String? = null,
    val actionUrl: String = "",
    val bundle: Bundle? = null,
    val actions: List<Action> = emptyList(),
) {

    /**
     * Each action pairs an id and a title with a url.
     */
    data class Action(
        val id: String,
        val title: String,
        val url: String,
    )
}
