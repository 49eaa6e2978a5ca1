/*
 * Finds the hint, the spinnerContainer linear layout, description and title by id once; each field
 * is null when the view lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import resources.R.id as IdRes

internal class SpinnerViews(view: View) {
    val hintView: TextView? = view.findViewById<TextView>(IdRes.hint)
    val containerLayout: LinearLayout? = view.findViewById<LinearLayout>(IdRes.spinnerContainer)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
}
