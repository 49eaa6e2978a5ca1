// Stand-in for the identity-verification SDK's one-time-code field (com.ixrevan.sns.core.widget.pincode;
// its core module is not in the tree): a digit input that tells its listener once all fields are
// filled.
package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class SNSPinField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnTextCompleteListener {
        /** Returns true to keep the keyboard open. */
        fun onTextComplete(code: String): Boolean
    }

    var numberOfFields: Int = 6
        set(value) {
            field = value
            filters = arrayOf(InputFilter.LengthFilter(value))
        }

    var onTextCompleteListener: OnTextCompleteListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == numberOfFields) onTextCompleteListener?.onTextComplete(s.toString())
            }
        })
    }
}

class SNSSquarePinField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSPinField(context, attrs)
