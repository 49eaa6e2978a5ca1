// Stand-in for the identity-verification SDK's document use cases (com.ixrevan.sns.core.domain; its
// core module is not in the tree): the id document types of a step for a country, and the log the
// screens send (written to the app's log).
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.getIdDocTypes
import timber.log.Timber

internal class DocumentsUseCase(private val locator: ServiceLocator) {

    class Params(val country: String, val applicant: Applicant?, val documentType: String?)

    data class DocumentsState(val documentType: String? = null, val country: String? = null, val types: List<String> = emptyList())

    suspend operator fun invoke(params: Params): DocumentsState {
        val applicant = params.applicant ?: locator.commonDataSource().getApplicant("")
        val type = params.documentType ?: return DocumentsState(country = params.country)
        return DocumentsState(type, params.country, applicant.getIdDocTypes(DocumentType(type)).map { it.name })
    }
}

internal class SendLogUseCase(private val locator: ServiceLocator) {
    operator fun invoke(message: String) = Timber.i(message)
}
