/*
 * Looks up a date question's title, description and date input by id once; each field stays null
 * when the view lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.core.widget.SNSDateTimeInputLayout
import resources.R.id as IdRes

internal class DateQuestionViews(view: View) {
    val titleView: TextView? = view.findViewById<TextView>(IdRes.title)
    val descriptionView: TextView? = view.findViewById<TextView>(IdRes.description)
    val dateInput: SNSDateTimeInputLayout? = view.findViewById<SNSDateTimeInputLayout>(IdRes.dateInput)
}
