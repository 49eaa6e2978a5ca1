// Stand-in for the identity-verification SDK's camera base (com.ixrevan.sns.camera; its source is
// not in the tree): the camera screen, its view model, its strings and its permission helper. A
// device camera is hardware: the screen shows a plain frame, and its capture button gives a small
// blank picture, which goes to the view model like a picked photo. The view model sends a photo as
// the document's image (of the country chosen on the document selector, else the applicant's) and
// closes the screen when it is uploaded.
package com.ixrevan.sns.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import carsharing.anytime.utils.Event
import com.google.gson.Gson
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentPickerResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.source.common.CommonDataSourceImpl
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.UploadDocumentImagesUseCase
import java.io.File
import kotlinx.coroutines.launch

abstract class SNSCameraActivity<out VM : SNSCameraPhotoViewModel> : AppCompatActivity() {

    abstract val vm: VM

    fun localizedString(id: Int): String = getString(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sns_activity_camera)
        findViewById<android.view.View>(R.id.sns_capture).setOnClickListener { vm.upload(this, getString(CameraStrings.pickerTitle), capture()) }
        vm.uploaded.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /** The stand-in camera's photo: a small blank picture. */
    private fun capture(): Uri {
        val file = File(cacheDir, "sns_camera_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return Uri.fromFile(file)
    }
}

open class SNSCameraPhotoViewModel internal constructor(
    val applicant: Applicant,
    val type: DocumentType,
    val onlyIdDoc: String?,
    val side: IdentitySide?,
    private val applicantUseCase: GetApplicantUseCase,
    private val sendLogUseCase: SendLogUseCase,
    private val getConfigUseCase: GetConfigUseCase,
    val gson: Gson,
) : BaseViewModel() {

    val loading = MutableLiveData<Boolean>()
    val contentVisible = MutableLiveData<Boolean>()
    val onDocumentChosen = MutableLiveData<Event<Unit>?>()
    val uploaded = MutableLiveData<Event<Unit>>()
    val error = MutableLiveData<Event<Exception>>()

    private var lastUpload: Pair<Context, Uri>? = null

    /** Asks the screen to open the gallery picker. */
    fun chooseDocument() {
        onDocumentChosen.value = Event(Unit)
    }

    /** Sends the photo at the uri as the document's image. */
    fun upload(context: Context, title: String, uri: Uri) {
        lastUpload = context to uri
        val locator = SNSMobileSDK.sdk?.serviceLocator ?: return
        viewModelScope.launch {
            loading.value = true
            val file = File(context.cacheDir, "sns_document_${System.currentTimeMillis()}.jpg")
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            val picked = DocumentPickerResult(file, file.name, side?.value)
            val params = UploadDocumentImagesUseCase.ImagesParams(Document(type), (locator.commonDataSource() as? CommonDataSourceImpl)?.country ?: applicant.country, listOf(picked))
            when (val result = UploadDocumentImagesUseCase(locator)(params)) {
                is Either.Right -> uploaded.value = Event(Unit)
                is Either.Left -> error.value = Event(result.a)
            }
            loading.value = false
        }
    }

    /** Sends the last photo again. */
    fun retry() {
        lastUpload?.let { (context, uri) -> upload(context, "", uri) }
    }
}

/** The camera screen's strings. */
object CameraStrings {
    val pickerTitle = R.string.sns_camera_picker_title
    val rationaleMessage = R.string.sns_camera_rationale_message
    val rationaleNegative = R.string.sns_camera_rationale_negative
    val rationalePositive = R.string.sns_camera_rationale_positive
}

object CameraPermissionHelper {

    /** The gallery needs no permission here: the view model is asked to open the picker. */
    fun openGallery(activity: SNSCameraActivity<*>) = activity.vm.chooseDocument()

    /** A refused permission shows why it is needed. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        if (grantResults.any { it != android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            (activity as? SNSCameraPhotoActivity<*>)?.showPermissionRationale()
        }
    }
}
