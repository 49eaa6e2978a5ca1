/*
 * Finds the text input layout under inputField plus description and title by id once; each is null
 * when the view lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import resources.R.id as IdRes

internal class InputFieldViews(view: View) {
    val inputLayout: TextInputLayout? = view.findViewById<TextInputLayout>(IdRes.inputField)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
}
