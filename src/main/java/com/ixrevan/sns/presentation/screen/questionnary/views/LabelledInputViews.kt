/*
 * Finds the title, description and the labelledInput text input layout by id once;
 * TextQuestionItem reads all three through safe calls.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import resources.R.id as IdRes

internal class LabelledInputViews(view: View) {
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val inputLayout: TextInputLayout? = view.findViewById<TextInputLayout>(IdRes.labelledInput)
}
