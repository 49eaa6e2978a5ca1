package auth

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.presentation.ban.BlockedAccountActivity
import carsharing.anytime.presentation.camera.CameraActivity
import carsharing.anytime.presentation.chat.ChatActivity
import carsharing.anytime.presentation.replenishment.WebViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The registration chat bot (job 14, leading into document capture, job 15), the blocked-account
 * screen (job 12) and signing a legal document (job 19), each from the intent the program opens it
 * with, through Koin and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val koin = SignInKoin()

    /** Lets the debounced buttons take a first click. */
    private fun passTime() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun `the chat bot shows its step, takes the reply and asks for a photo of the licence in the camera`() {
        koin.signIn("79990000042")
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val messages = chat.findViewById<RecyclerView>(R.id.messagesRecycler)
        val action = chat.findViewById<TextView>(R.id.actionButton)
        awaitMain { messages.adapter!!.itemCount == 2 && action.visibility == View.VISIBLE }
        assertEquals("ПОДТВЕРЖДАЮ", action.text.toString())

        passTime()
        action.performClick()
        // the reply, then the licence step
        awaitMain { messages.adapter!!.itemCount == 4 && action.text.toString() == "СДЕЛАТЬ ФОТО" }

        passTime()
        action.performClick()
        val camera = shadowOf(chat).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(1, camera.requestCode)
        assertArrayEquals(arrayOf("vu_frame", "vu_old_frame"), camera.intent.getStringArrayExtra("mask_types"))
    }

    @Test
    fun `the blocked-account screen calls support`() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val blocked = Robolectric.buildActivity(BlockedAccountActivity::class.java, BlockedAccountActivity.createIntent(app)).setup().get()

        blocked.findViewById<View>(R.id.callSupportButton).performClick()

        val call = shadowOf(blocked).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+70000000000", call.dataString)
    }

    @Test
    fun `signing a document sends it to the backend and routes on from the launcher`() {
        koin.signIn()
        val intent = WebViewActivity.createDocumentIntent(app, Document("pdpAgreement", "http://127.0.0.1/pdp.pdf"))
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.actionButton).performClick()

        var next: Intent? = null
        awaitMain { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, next!!.component)
    }
}
