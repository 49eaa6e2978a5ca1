/*
 * Finds a radio question's hint, radio group, title and description, the last two typed as
 * SNSTextView, by id once; any is null if absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSTextView
import resources.R.id as IdRes

internal class RadioQuestionViews(view: View) {
    val hintView: TextView? = view.findViewById<TextView>(IdRes.hint)
    val radioGroup: RadioGroup? = view.findViewById<RadioGroup>(IdRes.radioGroup)
    val descriptionView: SNSTextView? = view.findViewById<SNSTextView>(IdRes.description)
    val titleView: SNSTextView? = view.findViewById<SNSTextView>(IdRes.title)
}
