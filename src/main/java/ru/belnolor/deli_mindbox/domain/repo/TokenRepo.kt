/*
 * Declares app registration by user id, Firebase token registration and click reporting as Rx
 * Completables. It also offers synchronous checks of whether registration and token sending have
 * happened.
 */
package ru.belnolor.deli_mindbox.domain.repo

import io.reactivex.Completable

internal interface TokenRepo {

    fun getInstallationId(): String?

    fun registerApp(userId: String): Completable
    fun registerToken(firebaseToken: String): Completable

    fun sendClickInfo(messageUniqueKey: String, buttonUniqueKey: String?): Completable

    fun isAppRegistered(): Boolean
    fun isTokenSended(): Boolean
}
