// Stand-in for the identity-verification SDK's widgets (com.ixrevan.sns.core.widget; its core module
// is not in the tree): plain text views and item rows, the questionnaire's inputs (date, checkbox
// group, file rows), and the step state they show.
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

enum class SNSStepState { INIT, PENDING, APPROVED, REJECTED }

object SNSViewStateUtils {
    /** Light colours, under which dark text reads: grey to do, amber pending, green approved, red rejected. */
    private val colors = mapOf(
        SNSStepState.INIT to 0xFFE5E5EA.toInt(),
        SNSStepState.PENDING to 0xFFFFE08A.toInt(),
        SNSStepState.APPROVED to 0xFFB9E6C4.toInt(),
        SNSStepState.REJECTED to 0xFFF6B8B8.toInt(),
    )

    /**
     * The state is kept in the view's tag (approved views are activated, rejected ones selected) and
     * shown as the view's background, a plain colour of its own.
     */
    fun setState(view: View, state: SNSStepState) {
        view.tag = state
        view.isActivated = state == SNSStepState.APPROVED
        view.isSelected = state == SNSStepState.REJECTED
        view.setBackgroundColor(colors.getValue(state))
    }
}

open class SNSTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

class SNSH1TextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSTextView(context, attrs) {
    init { textSize = 24f }
}

class SNSSubtitle2TextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSTextView(context, attrs) {
    init { textSize = 14f }
}

class SNSImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)

fun SNSImageView.bind(state: SNSStepState) = SNSViewStateUtils.setState(this, state)

fun SNSImageView.setResultState(state: SNSStepState) = SNSViewStateUtils.setState(this, state)

/** A row with an icon, a title and a subtitle. */
open class SNSIntroItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = AppCompatImageView(context)
    private val title = SNSTextView(context)
    private val subtitle = SNSTextView(context)

    init {
        orientation = HORIZONTAL
        addView(icon)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        })
    }

    fun setTitle(text: CharSequence?) { title.text = text }

    fun setSubtitle(text: CharSequence?) {
        subtitle.text = text
        subtitle.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setIconStart(drawable: Drawable?) { icon.setImageDrawable(drawable) }
}

class SNSIntroLivenessItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSIntroItemView(context, attrs)

class SNSPrimaryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.appcompat.widget.AppCompatButton(context, attrs)

fun View.setSnsStepState(state: SNSStepState) = SNSViewStateUtils.setState(this, state)

/** A phone input whose prefix is the chosen country; the stand-in shows no flag image. */
class SNSFlaggedInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.textfield.TextInputLayout(context, attrs) {
    val flagView: android.widget.ImageView? = null
}

/** The checkboxes of a question. */
class SNSCheckGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    init { orientation = VERTICAL }
}

/** A date input: a tap opens the date picker, and the date is written with the given format. */
open class SNSDateInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.textfield.TextInputLayout(context, attrs) {

    private var format: java.text.DateFormat = java.text.DateFormat.getDateInstance()

    fun setDateFormatter(format: java.text.DateFormat) {
        this.format = format
    }

    override fun addView(child: View, index: Int, params: android.view.ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        (child as? android.widget.EditText ?: editText)?.setOnClickListener { pickDate() }
    }

    private fun pickDate() {
        val calendar = java.util.Calendar.getInstance()
        android.app.DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            editText?.setText(format.format(calendar.time))
        }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH),
            calendar.get(java.util.Calendar.DAY_OF_MONTH)).show()
    }
}

/** A date and time input; the time is the picker's current time. */
class SNSDateTimeInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSDateInputLayout(context, attrs)

/** A row of an attached file: its name, an icon before it and a delete icon after it. */
open class SNSFileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var start: Drawable? = null
    private var end: Drawable? = null

    fun setStartIcon(drawable: Drawable?) {
        start = drawable
        setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
    }

    fun setEndIcon(drawable: Drawable?) {
        end = drawable
        setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
    }

    /** The stand-in takes a tap on the row for a tap on its end icon. */
    fun setEndIconClickListener(listener: View.OnClickListener) = setOnClickListener(listener)
}

/** The row that adds a file. */
class SNSAddFileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSFileItemView(context, attrs)
