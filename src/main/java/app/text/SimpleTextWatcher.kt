/*
 * Gives TextWatcher empty beforeTextChanged and afterTextChanged bodies, so subclasses only need
 * to implement onTextChanged.
 */
package app.text

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(editable: Editable?) {}
}
