/*
 * Turns a push message's Bundle into PushData, and PushData into NotificationData. parsePayload
 * reads fixed string keys from the bundle and decodes the "buttons" entry as a JSON array with
 * Gson. parseNotificationData then maps those fields one to one, replaces a null id or click URL
 * with an empty string, and attaches the caller's extra bundle as it is.
 */
package ru.belnolor.deli_mindbox.data.parser

import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.JsonParseException

import com.google.gson.reflect.TypeToken

import ru.belnolor.deli_mindbox.data.dto.PushActionDto
import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox_api.domain.entity.PushAction
import ru.belnolor.deli_mindbox_api.domain.entity.PushData
import ru.belnolor.deli_notification_data.domain.data.NotificationData

internal class MindboxMessageParser(
    private val gson: Gson
) : PushNotificationParser {
    override fun parsePayload(data: Bundle): PushData {
        // A malformed buttons string throws JsonParseException and yields null, so the push still
        // parses with no buttons. A missing key makes getString return null, which Gson's fromJson
        // also turns into null.
        val buttons = try {
            gson.fromJson<List<PushActionDto>>(
                data.getString(BUTTONS_KEY),
                TypeToken.getParameterized(List::class.java, PushActionDto::class.java).type
            )
        } catch (e: JsonParseException) {
            null
        }
        // Title, message and image URL default to empty strings, while uniqueKey and clickUrl stay
        // nullable and are only defaulted in parseNotificationData.
        return PushData(
            uniqueKey = data.getString(UNIQUE_KEY),
            title = data.getString(TITLE_KEY).orEmpty(),
            message = data.getString(MESSAGE_KEY).orEmpty(),
            imageUrl = data.getString(IMAGE_URL_KEY).orEmpty(),
            clickUrl = data.getString(CLICK_URL_KEY),
            buttons = buttons.orEmpty().map {
                PushAction(
                    uniqueKey = it.uniqueKey,
                    text = it.text,
                    url = it.url
                )
            }
        )
    }

    override fun parseNotificationData(pushData: PushData, extra: Bundle?): NotificationData =
        NotificationData(
            id = pushData.uniqueKey.orEmpty(),
            title = pushData.title,
            message = pushData.message,
            imageUrl = pushData.imageUrl,
            actionUrl = pushData.clickUrl.orEmpty(),
            bundle = extra,
            actions = pushData.buttons.map {
                NotificationData.Action(
                    id = it.uniqueKey,
                    title = it.text,
                    url = it.url,
                )
            }
        )

    companion object {
        private const val UNIQUE_KEY = "uniqueKey"
        private const val TITLE_KEY = "title"
        private const val MESSAGE_KEY = "message"
        private const val IMAGE_URL_KEY = "imageUrl"
        private const val CLICK_URL_KEY = "clickUrl"
        private const val BUTTONS_KEY = "buttons"
    }
}
