/*
 * Base camera screen that adds a gallery button and a picker flow. A document-chosen event from
 * the view model launches the picker, and the Uri it returns is passed to the view model's upload.
 * The picker's last request id is written to the instance state and restored when the activity is
 * re-created, so the pending request id survives re-creation.
 */
package com.ixrevan.sns.camera

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.android.PickerLifecycleObserver
import com.ixrevan.sns.core.common.openSettings
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import timber.log.Timber
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class SNSCameraPhotoActivity<out VM : SNSCameraPhotoViewModel> : SNSCameraActivity<VM>() {

    /**
     * May be null; the safe calls in onCreate then skip the gallery setup.
     */
    protected abstract val galleryView: View?

    private lateinit var picker: PickerLifecycleObserver

    private val pickerTitle: String get() = resources.getString(CameraStrings.pickerTitle)

    private fun uploadPhoto(uri: Uri?) {
        // A null Uri ends here and no upload is attempted.
        if (uri == null) return
        try {
            vm.upload(
                applicationContext, pickerTitle,
                uri
            )
        } catch (e: Exception) {
            // Upload failures are only logged at debug level; nothing is shown to the user.
            Timber.d(e)
        }
    }

    fun showPermissionRationale() {
        MaterialAlertDialogBuilder(this).setMessage(localizedString(CameraStrings.rationaleMessage))
            .setNegativeButton(localizedString(CameraStrings.rationaleNegative), null)
            .setPositiveButton(localizedString(CameraStrings.rationalePositive)) { _, _ -> openSettings(this) }
            .show()
    }

    fun onRetry() {
        vm.retry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false, so the gallery view stays hidden unless the caller sets the extra.
        val galleryAvailable = intent.getBooleanExtra("EXTRA_GALLERY_AVAILABLE", false)

        galleryView.apply {
            this?.visibility = if (galleryAvailable) View.VISIBLE else View.GONE
            (this as? ImageView)?.setImageDrawable(
                SNSMobileSDK.iconHandler.getIcon(
                    this@SNSCameraPhotoActivity,
                    SNSIconHandler.SNSCommonIcons.GALLERY.imageName,
                )
            )
            // The listener is set even when the view is GONE, but a GONE view receives no clicks.
            this?.setOnClickListener {
                CameraPermissionHelper.openGallery(this@SNSCameraPhotoActivity)
            }
        }

        vm.onDocumentChosen.observe(this) {
            // Only an event whose content has not yet been handled opens the picker; the current
            // time in milliseconds becomes the new request key.
            if (it?.getContentIfNotHandled() != null) {
                picker.pick(System.currentTimeMillis().toString())
            }
        }

        // The resource value holds a delimited list that is handed to the picker
        val nativeColors = pickerTitle
            .split(',', ';', '|', ':')
            .map { color -> color.trim() }
            .toTypedArray()

        picker = PickerLifecycleObserver(activityResultRegistry, nativeColors, { _, uri -> uploadPhoto(uri) }).also {
            // The saved id is restored before the observer is added to the lifecycle.
            savedInstanceState?.getString(KEY_PICKER_REQUEST_ID)?.let { key ->
                it.restoreRequestId(key)
            }
            lifecycle.addObserver(it)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The superclass runs first, then the helper reacts to the granted or denied result.
        CameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written if no pick has been requested yet.
        picker.lastRequestId()?.let {
            outState.putString(KEY_PICKER_REQUEST_ID, it)
        }
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * The same key is used both to save the id and to restore it in onCreate.
         */
        const val KEY_PICKER_REQUEST_ID = "last_picker_request_id"
    }
}
