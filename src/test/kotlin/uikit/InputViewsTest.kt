/*
 * Robolectric tests for three kit input views built from attrs: a masked phone input, a
 * length-limited code input and a plain text input. Each test registers a recording listener and
 * types by calling setText on the inner field. It then checks the shown text, the reported value
 * and the clear action. Error colours are read through backgroundColor from the shape backgrounds.
 */
package uikit

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import carsharing.anytime.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.belnolor.deli_ui_kit.input.DeliInputView
import ru.belnolor.deli_ui_kit.input.code.DeliInputCodeView
import ru.belnolor.deli_ui_kit.phone_input.DeliPhoneInputView
import ru.belnolor.deli_ui_kit.phone_input.masked.MaskedEditText

@RunWith(RobolectricTestRunner::class)
class InputViewsTest {

    @Test
    fun `phone input formats the typed number by its mask, reports the digits and shows an error`() {
        val input = DeliPhoneInputView(
            themedContext(),
            attrs(
                R.attr.deli_phone_input_code to "+7",
                R.attr.deli_phone_input_mask to "([000]) [000]-[00]-[00]",
                R.attr.deli_phone_input_error_available to "true"
            )
        )
        val reported = mutableListOf<String>()
        input.setOnPhoneChangedListener { reported.add(it) }
        assertEquals("+7", input.findViewById<TextView>(R.id.vDeliPhoneInputCodeText).text.toString())

        val field = input.findViewById<MaskedEditText>(R.id.vDeliPhoneInputNumberField)
        // The raw ten digits are typed in. The mask is expected to add brackets, a space and
        // dashes, while the listener and getExtractedValue keep only the digits.
        field.setText("9161234567")
        assertEquals("(916) 123-45-67", field.text.toString())
        assertEquals("9161234567", reported.last())
        assertEquals("9161234567", field.getExtractedValue())

        val number = input.findViewById<View>(R.id.vDeliPhoneInputNumberBackground)
        // This is the colour before any error, the unfocused input background.
        assertEquals(Color.parseColor("#FFF2F2F7"), number.backgroundColor) // bg_input_unfocused
        // mutateData with an error is expected both to show the message and to turn the number
        // background to the error colour.
        input.mutateData(error = "Wrong number")
        assertEquals("Wrong number", input.findViewById<TextView>(R.id.vDeliPhoneInputError).text.toString())
        assertEquals(Color.parseColor("#FFFDECEA"), number.backgroundColor) // bg_input_error_unfocused
    }

    @Test
    fun `code input takes at most its max length and reports the entered code`() {
        // The max length 4 is given as a string, so six typed digits must be cut to 1234.
        val input = DeliInputCodeView(themedContext(), attrs(R.attr.deli_input_code_max_length to "4"))
        val codes = mutableListOf<String>()
        input.setOnTextChangedAction { codes.add(it) }
        val field = input.findViewById<EditText>(R.id.vDeliInputCodeField)
        field.setText("123456")
        assertEquals("1234", field.text.toString())
        assertEquals("1234", codes.last())
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.vDeliInputCodeActionClear).visibility)

        // Clearing must report an empty code to the listener, not only empty the field.
        input.findViewById<View>(R.id.vDeliInputCodeActionClear).performClick()
        assertEquals("", codes.last())
        // The error state is checked through the code container's solid colour.
        input.setErrorState(true)
        assertEquals(Color.parseColor("#FFFFFFFF"), input.findViewById<View>(R.id.vDeliInputCode).backgroundColor)
    }

    @Test
    fun `text input shows its hint, reports typing and offers clearing`() {
        val input = DeliInputView(
            themedContext(),
            attrs(R.attr.deli_input_hint to "E-mail", R.attr.deli_input_clear_available to "true")
        )
        val texts = mutableListOf<String>()
        input.setOnTextChangedAction { texts.add(it) }
        val field = input.findViewById<EditText>(R.id.vDeliInputField)
        assertEquals("E-mail", field.hint.toString())
        // The field gets focus before text is set, as real typing would give it, and the clear
        // action is clicked afterwards.
        field.requestFocus()
        field.setText("a@b.ru")
        assertEquals("a@b.ru", texts.last())
        // clear_available was set to true in the attrs, and clicking clear must empty the field
        // itself.
        input.findViewById<View>(R.id.vDeliInputActionClear).performClick()
        assertEquals("", field.text.toString())
    }
}
