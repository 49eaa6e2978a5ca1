/*
 * Declares two steps that chain: parsePayload turns a Bundle into PushData, and
 * parseNotificationData turns that PushData, optionally with the Bundle, into NotificationData.
 */
package ru.belnolor.deli_mindbox.domain.parser

import android.os.Bundle
import ru.belnolor.deli_mindbox_api.domain.entity.PushData
import ru.belnolor.deli_notification_data.domain.data.NotificationData

interface PushNotificationParser {
	fun parseNotificationData(pushData: PushData, bundle: Bundle? = null): NotificationData
	fun parsePayload(data: Bundle): PushData
}
