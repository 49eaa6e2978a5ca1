/*
 * A TextWatcher that reformats each edit of a MaskedEditText through a Mask. onTextChanged
 * computes the formatted text, extracted value and caret and stores them in fields.
 * afterTextChanged then writes them back with this watcher detached, so its own change does not
 * re-enter it, and restores the caret. An optional EditHint span is moved to follow edits, and
 * onSelectionChanged keeps the selection out of it. The view is held through a WeakReference, so
 * writes are skipped once it is collected.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

import android.text.Editable
import android.text.TextWatcher
import java.lang.ref.WeakReference

class MaskedEditTextListener(
    format: String,
    private val mHint: EditHint?,
    editView: MaskedEditText,
    textWatcher: TextWatcher?,
    valueListener: ValueListener?
) : TextWatcher, SelectionListener {
    private val mTextWatcher: TextWatcher?
    private val mMask: Mask
    var extractValue: String = ""
        private set
    private var mAfterText: CharSequence = ""
    private var mCompleted = false
    private var mCaretPosition = 0
    private val mEditViewRef: WeakReference<MaskedEditText>
    private val mValueListener: ValueListener?

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        mTextWatcher?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // A before value above zero means characters were removed or replaced.
        val addMode = before <= 0
        if (mHint != null) {
            val lastSpanStart = mHint.hintSpanStart
            mHint.setHintSpanStart(mEditViewRef.get())
            if (!addMode) {
                mHint.moveSpanLeft(count)
            } else if (!mCompleted && start >= lastSpanStart) {
                mHint.moveSpanRight(count)
            }
        }
        // On additions the caret goes after the inserted text, so typing one character at index 4
        // gives 5; on deletions it stays at the edit start.
        val editString = EditString(s, if (addMode) count + start else start, mHint)
        val result = mMask.apply(editString)
        if (result != null) {
            mAfterText = result.editString.value
            extractValue = result.extractedValue
            mCompleted = result.completed
        }
        // After deletions the caret stays at the edit start instead of the caret the mask
        // computed.
        mCaretPosition = if (addMode && result != null) {
            result.editString.caretPosition
        } else {
            start
        }
        mValueListener?.onTextChanged(result?.extractedValue, result?.completed ?: false)
    }

    override fun afterTextChanged(editable: Editable) {
        val editView = mEditViewRef.get()
        editView?.let {
            it.removeTextChangedListener(this)
            // With a hint the view's text is set anew; otherwise the Editable's whole content is
            // replaced in place.
            if (hasHint()) {
                it.setText(mAfterText)
            } else {
                editable.replace(0, editable.length, mAfterText)
            }
            it.setSelection(mCaretPosition)
            it.addTextChangedListener(this)
        }
        mTextWatcher?.afterTextChanged(editable)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (mHint == null) return
        val edit = mEditViewRef.get() ?: return
        val spanStart = mHint.extractHintSpanStart(edit)
        if (spanStart != EditHint.NO_SPAN && selEnd > spanStart) {
            // Pulls the caret back to the hint start whenever the selection end passes into the
            // hint.
            edit.setSelection(spanStart)
        }
    }

    fun hasHint(): Boolean {
        return mHint != null
    }

    val placeholder: String
        get() = mMask.placeholder

    fun setText(s: String) {
        // The caret starts at the end of s. The formatted result is written with this watcher
        // detached and then reported to the ValueListener.
        val editString = EditString(s, s.length, mHint)
        val result = mMask.apply(editString)
        if (result != null) {
            mEditViewRef.get()?.let {
                it.removeTextChangedListener(this)
                it.setText(result.editString.value)
                it.setSelection(result.editString.caretPosition)
                it.addTextChangedListener(this)
            }
            mValueListener?.onTextChanged(result.extractedValue, result.completed)
        }
    }

    interface ValueListener {
        fun onTextChanged(extractedValue: String?, completed: Boolean)
    }

    init {
        mEditViewRef = WeakReference(editView)
        mTextWatcher = textWatcher
        mValueListener = valueListener
        mMask = Mask(format)
    }
}
