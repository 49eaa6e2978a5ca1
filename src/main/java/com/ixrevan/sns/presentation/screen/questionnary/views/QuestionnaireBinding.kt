/*
 * Contract for items that copy their answer from a Questionnaire into views and back.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

internal interface QuestionnaireBinding {
    fun loadAnswer(questionnaire: Questionnaire)
    fun applyAnswer(questionnaire: Questionnaire): Questionnaire
}
