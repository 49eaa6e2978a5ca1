// Stand-in for the identity-verification SDK's widgets (com.ixrevan.sns.core.widget; its core module
// is not in the tree): plain text views and item rows, and the step state they show.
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
    /** The state is kept in the view's tag; approved views are activated, rejected ones selected. */
    fun setState(view: View, state: SNSStepState) {
        view.tag = state
        view.isActivated = state == SNSStepState.APPROVED
        view.isSelected = state == SNSStepState.REJECTED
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

/** A phone input whose prefix is the chosen country. */
class SNSFlaggedInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.textfield.TextInputLayout(context, attrs)
