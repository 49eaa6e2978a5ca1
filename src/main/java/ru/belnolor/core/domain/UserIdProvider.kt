/*
 * Gives read-only access to the current user id, which may be null.
 */
package ru.belnolor.core.domain

interface UserIdProvider {

    val userId: String?
}
