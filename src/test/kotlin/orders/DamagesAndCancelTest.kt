/*
 * Runs the damage photo path end to end, with a StandInSession created per test instance and
 * ProfileViewModel taken from Koin. The first test takes a photo in ConciergePhotoActivity and
 * reads its result intent. It then feeds the order, the comment and the image path into the view
 * model, uploads the photo, waits for the attachment and attaches it to the order, checking the
 * backend's order afterwards. The second test checks that without the camera permission, capturing
 * does nothing.
 */
package orders

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.liveness2.ProfileViewModel
import carsharing.anytime.R
import carsharing.anytime.datasource.request.AttachmentsRequest
import carsharing.anytime.presentation.concierge.ConciergePhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Registering damages (job 49: the camera screen's photo and comment, uploaded through
 * ProfileViewModel and attached to the order), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DamagesAndCancelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Initialized before viewModel, so the session is signed in by the time the view model is
     * resolved.
     */
    private val session = StandInSession()
    private val viewModel = GlobalContext.get().get<ProfileViewModel>()

    @Test
    fun `a damage photo with its comment is uploaded and attached to the order`() {
        val order = session.book("PICKUP", 60)
        // The permission must be granted before the activity is built; the second test shows
        // capture does nothing without it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(ConciergePhotoActivity::class.java, Intent(app, ConciergePhotoActivity::class.java)).setup().get()
        camera.findViewById<ImageView>(R.id.captureButton).performClick()
        camera.findViewById<EditText>(R.id.commentInput).setText("Царапина на двери")
        camera.findViewById<ImageView>(R.id.confirmButton).performClick()
        val result = shadowOf(camera).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertTrue(File(result.getStringExtra("image_path")!!).length() > 0)

        // The order and comment are set by hand before the upload, so the attachment carries this
        // order's data and the typed comment.
        viewModel.currentOrderLiveData.value = session.orderData(order)
        viewModel.attachmentCommentLiveData.value = result.getStringExtra("comment")
        viewModel.uploadPhoto(result.getStringExtra("image_path")!!)
        // uploadPhoto is asynchronous; attachmentLiveData holds the uploaded file once it is done,
        // and that file is then sent as the single attachment.
        session.settle { viewModel.attachmentLiveData.value != null }
        var sent = false
        viewModel.uploadAttachment(AttachmentsRequest(listOf(viewModel.attachmentLiveData.value!!))) { sent = true }
        session.settle { sent }

        val attached = session.order().getAsJsonArray("attachments").single().asJsonObject
        assertEquals("Царапина на двери", attached.get("comment").asString)
        assertEquals("image", attached.get("type").asString)
        // The uploaded file's url must also appear in the user's state, so the attachment is
        // stored with the active order.
        assertTrue(session.call("GET", "users/me/state").toString().contains(viewModel.attachmentLiveData.value!!.url))
    }

    @Test
    fun `without the camera permission a tap on capture takes no photo and keeps the capture screen`() {
        val camera = Robolectric.buildActivity(ConciergePhotoActivity::class.java, Intent(app, ConciergePhotoActivity::class.java)).setup().get()
        camera.findViewById<ImageView>(R.id.captureButton).performClick()
        // Without the permission getCamera stays null, and the screen stays on its capture step
        // instead of showing the confirm step.
        assertNull(camera.getCamera())
        assertEquals(View.GONE, camera.findViewById<View>(R.id.confirmLayout).visibility)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.captureLayout).visibility)
    }
}
