// Stand-in for the identity-verification SDK's document photo screen (its source is not in the
// tree): the camera screen of the first commit's SNSCameraPhotoActivity with the document picker's
// view model; the host opens it for an identity document.
package com.ixrevan.sns.camera

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerViewModel
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerViewModelFactory
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK

internal class SNSPhotoDocumentPickerActivity : SNSCameraPhotoActivity<SNSPhotoDocumentPickerViewModel>() {

    override val vm: SNSPhotoDocumentPickerViewModel by lazy {
        val locator = checkNotNull(SNSMobileSDK.sdk).serviceLocator
        ViewModelProvider(this, SNSPhotoDocumentPickerViewModelFactory(this, locator, intent.extras))[SNSPhotoDocumentPickerViewModel::class.java]
    }

    override val galleryView: View? get() = findViewById(R.id.sns_gallery)
}
