package ru.belnolor.deli_mindbox.domain.repo

import io.reactivex.Completable as a_2

internal interface TokenRepo {

    fun getInstallationId(): String?

    fun registerApp(userId: String): a_2
    fun registerToken(firebaseToken: String): a_2

    /**
     * messageUniqueKey is required; buttonUniqueKey may be null.
     */
    fun sendClickInfo(messageUniqueKey: String, buttonUniqueKey: String?): a_2

    fun isAppRegistered(): Boolean
    fun isTokenSended(): Boolean
}
