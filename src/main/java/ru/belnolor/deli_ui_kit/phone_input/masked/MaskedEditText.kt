/*
 * A Material text field that formats its own input through a MaskedEditTextListener and reports
 * the extracted value to a phone-changed callback. setMask installs a new listener for each new
 * non-empty mask and reformats the current text. Selection changes are passed on to the listener,
 * which keeps the caret out of the hint. The view is also the default ValueListener, so its
 * onTextChanged receives every extracted value.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.google.android.material.textfield.TextInputEditText

class MaskedEditText(context: Context, attrs: AttributeSet?) :
    TextInputEditText(context, attrs), MaskedEditTextListener.ValueListener {
    private var mListener: MaskedEditTextListener? = null
    private var mMask: String? = null
    private var mHint: EditHint? = null
    private var mPhoneChangedListener: ((String?) -> Unit)? = null

    fun getExtractedValue(): String {
        // Before any mask is set there is no listener, so the raw text is returned.
        return mListener?.extractValue ?: text.toString()
    }

    fun getMask(): String? {
        return mMask
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        mListener?.onSelectionChanged(selStart, selEnd)
    }

    override fun onTextChanged(extractedValue: String?, completed: Boolean) {
        Log.d(
            "MaskEditText",
            "onTextChanged: extracted value = $extractedValue, input completed = $completed"
        )
        mPhoneChangedListener?.invoke(extractedValue)
    }

    fun setMask(mask: String?) {
        setMask(mask, null, this)
    }

    fun setOnPhoneChangedListener(listener: (String?) -> Unit) {
        this.mPhoneChangedListener = listener;
    }


    fun setMask(mask: String?, hint: EditHint?) {
        setMask(mask, hint, this)
    }

    fun setMask(
        mask: String?, hint: EditHint?,
        listener: MaskedEditTextListener.ValueListener?
    ) {
        // A null, empty or unchanged mask is ignored and the current listener stays.
        if (mask != this.mMask && mask != null && mask.isNotEmpty()) {
            try {
                // Built first, so a FormatException from a bad mask leaves the old listener and
                // mask in place.
                val newListener = MaskedEditTextListener(mask, hint, this, null, listener)
                mListener?.run {
                    removeTextChangedListener(this)
                }
                mListener = newListener
                addTextChangedListener(mListener)

                // Reformats the existing text under the new mask, and mMask is recorded only after
                // that.
                mListener?.setText(text.toString())
                this.mMask = mask
            } catch (e: FormatException) {
                Log.e("MaskEditText", "setMask finished with error: " + e.message)
            }
        }
    }

}
