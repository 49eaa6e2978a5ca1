/*
 * Sealed set of four request outcomes, each a data class carrying the permission name.
 */
package ru.belnolor.rxpermission

sealed class Permission(open val name: String) {

    data class Granted(override val name: String) : Permission(name)

    data class Denied(override val name: String) : Permission(name)

    data class DeniedNotShown(override val name: String) : Permission(name)

    data class RevokedByPolicy(override val name: String) : Permission(name)
}
