/*
 * Finds a header's description and title by id once; either is null when missing from the view.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import resources.R.id as IdRes

internal class HeaderViews(view: View) {
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
}
