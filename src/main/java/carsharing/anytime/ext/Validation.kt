package carsharing.anytime.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ru.belnolor.core.domain.EmailValidatorImpl

fun String.isValidEmail(): Boolean = EmailValidatorImpl().validate(this)

/**
 * Shows message as the field's error while the text fails validator; the text itself is left as typed.
 */
fun EditText.validate(message: String, validator: (String) -> Boolean) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            error = if (validator(s.toString())) null else message
        }
    })
}
