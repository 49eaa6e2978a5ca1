/*
 * Finds the title, hint and flagged input views of one inflated row once; each is null when the
 * layout lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import resources.R.id as IdRes

internal class SNSFlaggedInputViews(view: View) {

    val titleView: TextView? = view.findViewById(IdRes.title)

    val hintView: TextView? = view.findViewById(IdRes.hint)

    val flaggedInput: SNSFlaggedInputLayout? = view.findViewById(IdRes.flaggedInput)
}
