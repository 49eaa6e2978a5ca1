package ru.belnolor.rxpermission

import io.reactivex.Single as r_2

/**
 * isGranted and isRevokedByPolicy answer immediately, while request reports its outcome as a
 * Permission.
 */
interface RxPermission {

    fun isGranted(permission: String): Boolean

    fun isRevokedByPolicy(permission: String): Boolean

    fun request(permission: String): r_2<Permission>
}
