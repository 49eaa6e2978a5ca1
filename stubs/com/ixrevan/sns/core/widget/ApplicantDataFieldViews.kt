// Stand-in for the identity-verification SDK's applicant-data form fields (com.ixrevan.sns.core.widget;
// its core module is not in the tree): a labelled text input, and inputs whose value is picked from
// a list, a country list or a calendar.
package com.ixrevan.sns.core.widget

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import java.text.SimpleDateFormat
import java.util.Calendar

open class SNSApplicantDataFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val labelView = SNSTextView(context)
    private val inputLayout = TextInputLayout(context)
    private val input = TextInputEditText(context)

    init {
        orientation = VERTICAL
        addView(labelView)
        inputLayout.addView(input)
        addView(inputLayout)
    }

    var label: CharSequence?
        get() = labelView.text
        set(value) { labelView.text = value }

    var hint: CharSequence?
        get() = inputLayout.hint
        set(value) { inputLayout.hint = value }

    val editText: EditText? get() = input

    val value: String get() = input.text?.toString().orEmpty()

    fun setValue(value: String) {
        input.setText(value)
    }

    fun setError(error: CharSequence?) {
        inputLayout.error = error
    }

    /** The block runs when the keyboard's done action is pressed in this field. */
    fun setOnSubmitForm(block: () -> Unit) {
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) block() }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        input.isEnabled = enabled
    }

    /** The field is not typed in; a tap opens the picker. */
    protected fun pickOnTap(pick: () -> Unit) {
        input.isFocusable = false
        input.setOnClickListener { pick() }
    }
}

class SNSApplicantDataSelectionFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSApplicantDataFieldView(context, attrs) {

    var items: Array<String> = emptyArray()

    init {
        pickOnTap {
            AlertDialog.Builder(context).setItems(items) { _, which -> setValue(items[which]) }.show()
        }
    }
}

class SNSApplicantDataSelectionCountryFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSApplicantDataFieldView(context, attrs) {

    var items: List<SNSCountryPicker.CountryItem> = emptyList()

    init {
        pickOnTap {
            AlertDialog.Builder(context).setItems(items.map { it.name }.toTypedArray()) { _, which ->
                setValue(items[which].name)
            }.show()
        }
    }
}

class SNSApplicantDataCalendarFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSApplicantDataFieldView(context, attrs) {

    init {
        pickOnTap {
            val calendar = Calendar.getInstance()
            DatePickerDialog(context, { _, year, month, day ->
                calendar.set(year, month, day)
                setValue(SimpleDateFormat.getDateInstance().format(calendar.time))
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
