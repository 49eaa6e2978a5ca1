/*
 * Finds the hint, the textFieldContainer linear layout and the SNSTextView title and description
 * by id once; each field is null when the id is absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSTextView
import resources.R.id as IdRes

internal class TextFieldViews(view: View) {
    val hintView: TextView? = view.findViewById<TextView>(IdRes.hint)
    val containerLayout: LinearLayout? = view.findViewById<LinearLayout>(IdRes.textFieldContainer)
    val descriptionView: SNSTextView? = view.findViewById<SNSTextView>(IdRes.description)
    val titleView: SNSTextView? = view.findViewById<SNSTextView>(IdRes.title)
}
