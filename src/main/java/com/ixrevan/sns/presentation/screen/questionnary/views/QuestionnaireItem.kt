/*
 * Contract for questionnaire rows: an optional item key and a validation check whose result may be
 * null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

internal interface QuestionnaireItem {
    val key: String?
    fun validate(): Boolean?
}
