/*
 * Contract for checking whether a string is an email address.
 */
package ru.belnolor.core.domain

interface EmailValidator {

    fun validate(email: String): Boolean
}
