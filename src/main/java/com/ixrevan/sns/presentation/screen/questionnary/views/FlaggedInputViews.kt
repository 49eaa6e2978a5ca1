/*
 * Looks up the flagged input, description and title of a question layout by id once; any of them
 * is null when the view lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import resources.R.id as IdRes

internal class FlaggedInputViews(view: View) {
    val flaggedInputLayout: SNSFlaggedInputLayout? = view.findViewById<SNSFlaggedInputLayout>(IdRes.flaggedInput)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
}
