package carsharing.anytime.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Calls block with the field's text after every change. */
fun EditText.onTextChanged2(block: (CharSequence) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            block(s ?: "")
        }

        override fun afterTextChanged(s: Editable?) = Unit
    })
}
