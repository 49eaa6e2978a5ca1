/*
 * Holds the text, caret position and optional hint that Mask.apply reads and then rewrites in
 * place. Setters return the same instance, so calls chain as in
 * setValue(...).setCaretPosition(...).
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

class EditString(value: CharSequence, caretPosition: Int) {
    var value: CharSequence
        private set
    var caretPosition: Int = caretPosition
        private set
    var hint: EditHint? = null
        private set

    constructor(value: CharSequence, caretPosition: Int, hint: EditHint?) : this(value, caretPosition) {
        this.hint = hint
    }

    fun hasHint() = hint != null

    fun setCaretPosition(caretPosition: Int): EditString {
        this.caretPosition = caretPosition
        return this
    }

    fun setHint(hint: EditHint?): EditString {
        this.hint = hint
        return this
    }


    /**
     * With a hint and a non-empty placeholder, the stored value is the decorated text from
     * EditHint.apply, which also moves the hint start to the new value's length. Otherwise the
     * plain value is stored.
     */
    fun setValue(value: CharSequence, placeholder: String?): EditString {
        var result: CharSequence = value
        hint?.apply {
            val hintValue: CharSequence? = if (!placeholder.isNullOrEmpty()) {
                apply(value.toString(), placeholder)
            } else {
                value
            }
            if (hintValue != null) {
                result = hintValue
            }
        }
        this.value = result
        return this
    }

    init {
        this.value = value
    }
}
