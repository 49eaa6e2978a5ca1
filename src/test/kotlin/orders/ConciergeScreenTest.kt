package orders

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.presentation.concierge.ConciergeActivity
import carsharing.anytime.presentation.concierge.ConciergePhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Job 49 from the concierge screen: a photo from its camera is uploaded and, on submit, attached to the order. */
@RunWith(RobolectricTestRunner::class)
class ConciergeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = StandInSession()

    @Test
    fun `a photo taken on the concierge screen is attached to the order on submit`() {
        val order = session.orderData(session.book("PICKUP", 60))
        val screen = Robolectric.buildActivity(ConciergeActivity::class.java, ConciergeActivity.createIntent(app, order)).setup().get()
        val submit = screen.findViewById<View>(R.id.submitButton)
        assertTrue(!submit.isEnabled)

        screen.findViewById<View>(R.id.addPhotoLayout).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ConciergePhotoActivity::class.java.name, camera.intent.component!!.className)
        val photo = File.createTempFile("damage", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("image_path", photo.path).putExtra("comment", "Скол на бампере"))
        val photos = screen.findViewById<RecyclerView>(R.id.photosList)
        session.settle { photos.adapter!!.itemCount == 2 }
        assertEquals(2, photos.adapter!!.itemCount) // the camera header and the photo
        assertTrue(submit.isEnabled)

        submit.performClick()
        session.settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        val attached = session.order().getAsJsonArray("attachments").single().asJsonObject
        assertEquals("Скол на бампере", attached.get("comment").asString)
    }
}
