/*
 * Makes the user id writable for code that stores it.
 */
package ru.belnolor.core.domain

interface UserIdRepo : UserIdProvider {
    override var userId: String?
}
