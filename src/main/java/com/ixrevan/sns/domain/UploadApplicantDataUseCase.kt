/*
 * Updates the current applicant in two writes: a patch from the submitted fields, then core fields
 * and metadata. The applicant is read once, before either write, so the address and metadata
 * merges both start from that snapshot. Any exception, including a failed cast, comes back as
 * Either.Left.
 */
package com.ixrevan.sns.domain

import provider.ApplicantIdProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either
import zb.StringUtils

internal class UploadApplicantDataUseCase internal constructor(
    store: CommonDataSource,
    private val idProvider: ApplicantIdProvider,
    private val applicantRepository: ApplicantRepository
) : BaseUseCase<UploadApplicantDataUseCase.Params, Applicant>(store) {

    /**
     * customFields are merged by key into existing metadata; the nullable lists pass unchanged to
     * the two repository calls.
     */
    data class Params(
        val fields: Map<String, Any>,
        val unsetFields: List<String>?,
        val customFields: List<Metavalue>,
        val unsetCoreFields: List<String>?
    )

    internal constructor(locator: ServiceLocator) : this(
        locator.commonDataSource(),
        locator.applicantIdProvider(),
        locator.applicantRepository()
    )

    override suspend fun execute(params: Params): Either<Exception, Applicant> {
        return try {
            val applicantId = idProvider.getApplicantId()
            val applicant =
                store.getApplicant(applicantId)

            // Keys rejected by StringUtils.isExcludedField are dropped from the patch, but email
            // and phone below are still read from the unfiltered params.fields.
            params.fields.filter { (key, _) -> !StringUtils.isExcludedField(key) }.toMutableMap().also { patch ->

                // The submitted first address replaces the applicant's first one, the rest are kept
                @Suppress("UNCHECKED_CAST")
                (patch["addresses"] as? List<Map<String, Any>>)?.let { addresses ->
                    addresses.firstOrNull()?.let { first ->
                        mutableListOf<Map<String, Any>>().apply {
                            // Only the first submitted address is used: submitted [A2, B2] with
                            // stored [A, B, C] gives [A2, B, C]. An empty submitted list has no
                            // first element, so the patch keeps it as sent.
                            add(first)
                                applicant.info?.addresses?.let { addrList ->
                                    addAll(addrList.drop(1))
                                }
                        }
                    }?.let {
                        patch["addresses"] = it
                    }
                }
            }.let { patch ->
                applicantRepository
                    .updateApplicant(applicantId, patch, params.unsetFields)
            }

            // Custom fields overwrite stored metadata with the same key; other stored entries are
            // kept.
            val metadata = applicant.metadata.orEmpty().associate {
                it.key to it.value
            }.toMutableMap()
            params.customFields.forEach { metadata[it.key] = it.value }

            val email = params.fields[FieldName.email.value] as String?
            val phone = params.fields[FieldName.phone.value] as String?

            Either.Right(
                applicantRepository.updateApplicantCoreFields(applicantId, email, phone, metadata.map { Metavalue(it.key, it.value) }.toList(), params.unsetCoreFields)
            )
        } catch (e: Exception) {
            Either.Left(e)
        }
    }
}
