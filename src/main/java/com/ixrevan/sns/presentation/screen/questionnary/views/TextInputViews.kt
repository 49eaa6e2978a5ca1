/*
 * Finds the textInput layout, description and title by id once; each is null when the inflated
 * view has no child with that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import resources.R.id as IdRes

internal class TextInputViews(view: View) {
    val inputLayout: TextInputLayout? = view.findViewById<TextInputLayout>(IdRes.textInput)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
}
