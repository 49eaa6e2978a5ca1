/*
 * Implements MindboxInteractor by delegating to TokenRepo for app registration, token registration
 * and click reporting, and to PushNotificationParser for turning push bundles into PushData and
 * then into NotificationData. Flags read from tokenRepo gate two calls: registerApp and
 * resendTokenIfNeeded return an already completed Completable when the repository reports that
 * step done. No state is held here, and each property reads through to the repository on every
 * access.
 */
package ru.belnolor.deli_mindbox.data.interactor

import android.os.Bundle

import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox.domain.repo.TokenRepo
import ru.belnolor.deli_mindbox_api.domain.entity.PushData
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor
import ru.belnolor.deli_notification_data.domain.data.NotificationData

import io.reactivex.Completable

internal class MindboxInteractorImpl(
    private val tokenRepo: TokenRepo,
    private val pushNotificationParser: PushNotificationParser,
) : MindboxInteractor {
    override val installationId
        get() = tokenRepo.getInstallationId()
    private val isAppRegistered
        get() = tokenRepo.isAppRegistered()

    /**
     * Registers with the repository only once. After tokenRepo reports the app registered, this
     * returns Completable.complete() without calling the repository.
     */
    override fun registerApp(userId: String): Completable =
        if (!isAppRegistered) {
            tokenRepo.registerApp(userId)
        } else {
            Completable.complete()
        }

    override fun registerNewToken(firebaseToken: String): Completable =
        tokenRepo.registerToken(firebaseToken)

    override fun parsePayload(data: Bundle): PushData = pushNotificationParser.parsePayload(data)

    override fun sendClickInfo(
        messageUniqueKey: String,
        buttonUniqueKey: String?
    ): Completable = tokenRepo.sendClickInfo(messageUniqueKey, buttonUniqueKey)

    override fun parseNotificationData(
        pushData: PushData,
        extra: Bundle?
    ): NotificationData = pushNotificationParser.parseNotificationData(pushData, extra)

    /**
     * Skips sending once tokenRepo.isTokenSended() is true, and otherwise goes through
     * registerNewToken, so a first send and a resend use the same repository call.
     */
    override fun resendTokenIfNeeded(firebaseToken: String): Completable =
        if (tokenRepo.isTokenSended()) {
            Completable.complete()
        } else {
            registerNewToken(firebaseToken)
        }
}
