/*
 * Checks EmailValidatorImpl accepts a whole address and refuses a trailing space, a missing
 * domain, a missing at sign and an empty string.
 */
package ru.belnolor.core.domain

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailValidatorImplTest {

    private val validator = EmailValidatorImpl()

    @Test
    fun `only a whole address validates`() {
        assertTrue(validator.validate("user.name@mail.example.com"))
        // The trailing space is refused, so input is matched as given without trimming.
        assertFalse(validator.validate("user@mail.example.com "))
        assertFalse(validator.validate("user@"))
        assertFalse(validator.validate("user.mail.example.com"))
        assertFalse(validator.validate(""))
    }
}
