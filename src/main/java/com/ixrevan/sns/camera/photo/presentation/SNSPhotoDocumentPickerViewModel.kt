/*
 * Camera photo view model for the document picker that passes every argument to
 * SNSCameraPhotoViewModel and adds only start-up work, marking the screen as loaded and its
 * content visible.
 */
package com.ixrevan.sns.camera.photo.presentation

import com.google.gson.Gson
import com.ixrevan.sns.camera.SNSCameraPhotoViewModel
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.getIdDocTypes
import com.ixrevan.sns.core.domain.GetApplicantUseCase as ApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import logger.AppLogger

internal class SNSPhotoDocumentPickerViewModel(
    applicant: Applicant,
    type: DocumentType,
    onlyIdDoc: String?,
    side: IdentitySide?,
    applicantUseCase: ApplicantUseCase,
    sendLogUseCase: SendLogUseCase,
    getConfigUseCase: GetConfigUseCase,
    gson: Gson
) : SNSCameraPhotoViewModel(
    applicant,
    type,
    onlyIdDoc,
    side,
    applicantUseCase,
    sendLogUseCase,
    getConfigUseCase,
    gson
) {

    init {
        AppLogger.info("Photo document picker is created")

        // Null when the applicant has no id doc types for this document type; the value is only
        // logged.
        val idDocType = applicant.getIdDocTypes(type).firstOrNull()

        // Runs after the superclass constructor, so these assignments replace whatever loading and
        // content state it set.
        loading.value = false
        contentVisible.value = true
        AppLogger.debug("SDK is using - $idDocType")
    }
}
