/*
 * Checks email strings against the Android platform email pattern.
 */
package ru.belnolor.core.domain

import android.util.Patterns

class EmailValidatorImpl : EmailValidator {

    /**
     * matches() requires the entire string to fit the pattern, so leading or trailing spaces fail.
     */
    override fun validate(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
