/*
 * Lists the three possible outcomes of a permission request as singleton cases.
 */
package ru.belnolor.core.domain.entity

sealed class PermissionResult {
    object Allowed : PermissionResult()
    object Denied : PermissionResult()
    object DeniedForever : PermissionResult()
}
