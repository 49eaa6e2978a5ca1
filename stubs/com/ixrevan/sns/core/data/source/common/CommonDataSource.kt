// Stand-in for the identity-verification SDK's common data source (its core module is not in the
// tree): the applicant of the access token (read through ApplicantApi's PATCH /resources/applicants,
// which answers with the token's applicant), the SDK state, the locale, the agreement and the config.
package com.ixrevan.sns.core.data.source.common

import android.content.Context
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.RequiredIdDocs
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.model.remote.Metadata
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantApi
import java.util.Locale
import provider.ApplicantIdProvider

interface CommonDataSource {
    fun updateState(state: SNSSDKState)
    fun getLocale(): Locale
    suspend fun getApplicant(id: String, force: Boolean = false): Applicant
    suspend fun updateApplicantLanguage(id: String, language: String)
    suspend fun getAgreement(): Agreement
    suspend fun sendAgreement(applicant: Applicant, agreement: Agreement): Applicant
    suspend fun getConfig(flowName: String?): AppConfig
    suspend fun getStrings(language: String): Map<String, Any?>
    fun setCountry(code: String)
}

internal class CommonDataSourceImpl(
    private val context: Context,
    private val api: ApplicantApi,
    private val locale: Locale,
    val gson: com.google.gson.Gson,
) : CommonDataSource, ApplicantIdProvider {

    @Volatile
    var state: SNSSDKState = SNSSDKState.Initial
        private set

    private var applicant: Applicant? = null

    override fun updateState(state: SNSSDKState) {
        this.state = state
    }

    override fun getLocale(): Locale = locale

    /** The country the user chose for the documents. */
    @Volatile
    var country: String? = null
        private set

    override fun setCountry(code: String) {
        country = code
    }

    override suspend fun getApplicantId(): String = getApplicant("", false).id

    override suspend fun getApplicant(id: String, force: Boolean): Applicant {
        applicant?.takeIf { !force }?.let { return it }
        return api.createApplicant(Metadata(), null).toApplicant().also { applicant = it }
    }

    override suspend fun updateApplicantLanguage(id: String, language: String) {
        applicant = applicant?.copy(lang = language)
    }

    override suspend fun getAgreement(): Agreement = Agreement(listOf("sns_agreement_text"))

    override suspend fun sendAgreement(applicant: Applicant, agreement: Agreement): Applicant =
        applicant.copy(agreement = agreement.copy(acceptedAt = System.currentTimeMillis().toString()))
            .also { this.applicant = it }

    override suspend fun getConfig(flowName: String?): AppConfig = AppConfig(
        flowName,
        Locale.getISOCountries().associateWith { Locale("", it).getDisplayCountry(locale) },
        mapOf("M" to getStringResource("sns_data_gender_male"), "F" to getStringResource("sns_data_gender_female")),
    )

    private fun getStringResource(key: String) = context.getStringResource(key).toString()

    override suspend fun getStrings(language: String): Map<String, Any?> = emptyMap()

    fun cache(applicant: Applicant) {
        this.applicant = applicant
    }
}

internal fun ListApplicantsResponse.Data.Item.toApplicant() = Applicant(
    id = id,
    lang = lang,
    country = country,
    inspectionId = inspectionId,
    info = info,
    review = review ?: ListApplicantsResponse.Data.Review(),
    metadata = metadata,
    agreement = agreement,
    email = email,
    phone = phone,
    requiredIdDocs = requiredIdDocs ?: RequiredIdDocs(),
)
