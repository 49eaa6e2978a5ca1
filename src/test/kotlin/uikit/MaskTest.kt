/*
 * Robolectric tests of the Mask behind the phone input, fed EditString values with the cursor at
 * the end. apply unwraps the nullable result. The tests check the formatted text, the extracted
 * value, completion, the placeholder, and the format error raised for an unknown character inside
 * brackets.
 */
package uikit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.belnolor.deli_ui_kit.phone_input.masked.EditString
import ru.belnolor.deli_ui_kit.phone_input.masked.FormatException
import ru.belnolor.deli_ui_kit.phone_input.masked.Mask

@RunWith(RobolectricTestRunner::class)
class MaskTest {
    private val phone = Mask("+7 ([000]) [000]-[00]-[00]")

    /**
     * The cursor is placed after the last character, as after typing, and the result is asserted
     * non-null.
     */
    private fun apply(mask: Mask, input: String) = mask.apply(EditString(input, input.length))!!

    @Test
    fun `free slots are inserted around the digits and only the digits are extracted`() {
        val result = apply(phone, "9161234567")
        assertEquals("+7 (916) 123-45-67", result.editString.value.toString())
        assertEquals("9161234567", result.extractedValue)
        assertTrue(result.completed)
        // formatted text goes through unchanged; the typed country code is consumed by its free slot
        assertEquals("+7 (916) 123-45-67", apply(phone, "+7 (916) 123-45-67").editString.value.toString())
        // With eleven digits, the leading 7 fills the free +7 slot, so only the remaining ten
        // digits are extracted.
        assertEquals("9161234567", apply(phone, "79161234567").extractedValue)
    }

    @Test
    fun `input is incomplete until the last value slot is filled and letters are skipped`() {
        // The letter a is dropped, and 9, 1 and 6 fill the first group. The text ends after the
        // last filled slot, so no closing bracket follows.
        val partial = apply(phone, "91a6")
        assertEquals("+7 (916", partial.editString.value.toString())
        assertEquals("916", partial.extractedValue)
        assertFalse(partial.completed)
        assertEquals("+7 (000) 000-00-00", phone.placeholder)
    }

    @Test
    fun `fixed slots are extracted, literal and alphanumeric slots take their kinds`() {
        // {7} is written out and also extracted, and 5 fills [0]. The two remaining slots take x
        // and 9, giving 75 x9 shown and 75x9 extracted.
        val result = apply(Mask("{7}[0] [A][_]"), "5x9")
        assertEquals("75 x9", result.editString.value.toString())
        assertEquals("75x9", result.extractedValue)
        assertTrue(result.completed)
    }

    @Test(expected = FormatException::class)
    fun `an unknown character inside brackets is a format error`() {
        Mask("[0X]")
    }
}
