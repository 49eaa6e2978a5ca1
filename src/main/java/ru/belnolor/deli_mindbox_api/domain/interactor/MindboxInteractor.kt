/*
 * Declares push operations: token and click calls return RxJava Completables, which signal only
 * completion or error, and parsing turns a received Bundle into PushData, then into
 * NotificationData.
 */
package ru.belnolor.deli_mindbox_api.domain.interactor

import android.os.Bundle
import ru.belnolor.deli_mindbox_api.domain.entity.PushData
import ru.belnolor.deli_notification_data.domain.data.NotificationData
import io.reactivex.Completable

interface MindboxInteractor {
    val installationId: String?

    fun registerNewToken(firebaseToken: String): Completable
    fun resendTokenIfNeeded(firebaseToken: String): Completable
    fun registerApp(userId: String): Completable
    fun sendClickInfo(messageUniqueKey: String, buttonUniqueKey: String?): Completable
    fun parsePayload(data: Bundle): PushData
    /**
     * The bundle defaults to null, so callers may pass only the parsed PushData.
     */
    fun parseNotificationData(pushData: PushData, bundle: Bundle? = null): NotificationData
}
