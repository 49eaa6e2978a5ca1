// Stand-in for the identity-verification SDK's face-liveness screen (its camera and face-detection
// engine are not in the tree). It sends a still frame as the applicant's SELFIE document through
// ApplicantApi, asks for the review (POST .../review/status/pending) and tells the host the action's
// id and answer from the review result.
package com.ixrevan.sns.presentation.screen.liveness

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SNSLivenessFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.sns_fragment_liveness, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val locator = SNSMobileSDK.sdk?.serviceLocator ?: return
        val host = activity as? SNSAppActivity ?: return
        lifecycleScope.launch {
            try {
                val frame = withContext(Dispatchers.IO) { captureFrame() }
                val id = locator.applicantIdProvider().getApplicantId()
                locator.applicantRepository().uploadDocument(id, frame, frame.name, DocumentType(SELFIE))
                val review = locator.applicantRepository().requestReview(id).reviewResult
                host.onActionCompleted(review?.actionId ?: id, review?.reviewAnswer)
            } catch (e: Exception) {
                host.onFailed(e)
            }
        }
    }

    private fun captureFrame(): File {
        val file = File(requireContext().cacheDir, "sns_selfie.jpg")
        val bitmap = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private companion object {
        const val SELFIE = "SELFIE"
        const val FRAME_SIZE = 64
    }
}
