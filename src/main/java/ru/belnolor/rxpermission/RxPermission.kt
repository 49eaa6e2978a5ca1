/*
 * Reactive permission API: synchronous state checks plus a Single yielding one request outcome.
 */
package ru.belnolor.rxpermission

import io.reactivex.Single

interface RxPermission {

    fun isGranted(permission: String): Boolean

    fun isRevokedByPolicy(permission: String): Boolean

    fun request(permission: String): Single<Permission>
}
