/*
 * Drives each registration-related activity in Robolectric. Each test builds the activity from the
 * intent the app uses, clicks its buttons, then checks the next started activity, request codes,
 * extras and the user record on the test backend. Asynchronous network work is waited for with
 * awaitMain. Before each click, passTime moves the main looper on past the debounce. chatAt sets
 * the backend's registration step for a signed-in user before the chat opens, so each test can
 * begin at its own step.
 */
package auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.EditText
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.presentation.auth.AuthActivity
import carsharing.anytime.presentation.ban.BlockedAccountActivity
import carsharing.anytime.presentation.camera.CameraActivity
import carsharing.anytime.presentation.chat.AddEmailActivity
import carsharing.anytime.presentation.chat.BankCardActivity
import carsharing.anytime.presentation.chat.ChatActivity
import carsharing.anytime.presentation.chat.SuccessfulRegistrationActivity
import carsharing.anytime.presentation.replenishment.WebViewActivity
import carsharing.anytime.standIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The registration chat bot (job 14, leading into document capture, job 15, and ending on the contract's PDF) with its e-mail (16),
 * bank card (17) and finished (18) steps, the sign-in screen's consent link (job 11), the
 * blocked-account screen (job 12) and signing a legal document (job 19), each from the intent the
 * program opens it with, through Koin and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Signs in through the app's Koin-built AuthRemoteSource. Any test that needs a user calls
     * signIn on it first.
     */
    private val koin = SignInKoin()

    /** Lets the debounced buttons take a first click. */
    private fun passTime() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun `the chat bot shows its step, takes the reply and asks for a photo of the licence in the camera`() {
        // A phone other than SignInKoin's default. The chat loads this user's registration step
        // from the backend.
        koin.signIn("79990000042")
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val messages = chat.findViewById<RecyclerView>(R.id.messagesRecycler)
        val action = chat.findViewById<TextView>(R.id.actionButton)
        // The messages and the button are filled asynchronously, so the test waits until there are
        // two messages and the button is visible.
        awaitMain { messages.adapter!!.itemCount == 2 && action.visibility == View.VISIBLE }
        assertEquals("ПОДТВЕРЖДАЮ", action.text.toString())

        // Without this the click below could land inside the debounce window and be ignored. The
        // same holds for every click preceded by passTime.
        passTime()
        action.performClick()
        // the reply, then the licence step
        awaitMain { messages.adapter!!.itemCount == 4 && action.text.toString() == "СДЕЛАТЬ ФОТО" }

        passTime()
        action.performClick()
        // The camera is started for a result with request code 1. Its mask_types extra lists the
        // frames the camera should draw.
        val camera = shadowOf(chat).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(1, camera.requestCode)
        assertArrayEquals(arrayOf("vu_frame", "vu_old_frame"), camera.intent.getStringArrayExtra("mask_types"))
    }

    /** Signs a new user in with the registration chat at the stand-in's step [step] and opens the chat at [label]. */
    private fun chatAt(step: Int, label: String): ChatActivity {
        val phone = "79990000042"
        koin.signIn(phone)
        // Sets the step the backend reports for this user, so the chat opens at a later stage. The
        // user must already exist, which is why signIn comes first and the lookup uses !!.
        standIn.state.userByPhone(phone)!!.addProperty("x_step", step)
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // The button label is the sign that the chat has loaded that step.
        awaitMain { chat.findViewById<TextView>(R.id.actionButton).text.toString() == label }
        passTime()
        return chat
    }

    private fun ChatActivity.action() = findViewById<TextView>(R.id.actionButton)

    @Test
    fun `the chat's e-mail step takes the address from its screen and sends it`() {
        // Step 6 opens the chat at the e-mail prompt.
        val chat = chatAt(6, "ДОБАВИТЬ EMAIL")
        chat.action().performClick()
        val asked = shadowOf(chat).nextStartedActivityForResult
        assertEquals(AddEmailActivity::class.java.name, asked.intent.component!!.className)
        // receiveResult below finds this request code through the same intent, so the chat gets
        // its result under 33.
        assertEquals(33, asked.requestCode)

        // The e-mail screen is built from the chat's own intent, as the app would launch it.
        val screen = Robolectric.buildActivity(AddEmailActivity::class.java, asked.intent).setup().get()
        screen.findViewById<EditText>(R.id.emailInput).setText("new@example.com")
        screen.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Hands the screen's result intent back to the chat, as the system would after the screen
        // finishes.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)

        // The new label shows the chat has moved on. The user record on the backend then holds the
        // typed address.
        awaitMain { chat.action().text.toString() == "ДОБАВИТЬ КАРТУ" }
        assertEquals("new@example.com", standIn.state.userByPhone("79990000042")!!.get("email").asString)
    }

    @Test
    fun `the chat's card step opens the bank's form, which binds the card and returns success`() {
        // Step 7 opens the chat at the card prompt.
        val chat = chatAt(7, "ДОБАВИТЬ КАРТУ")
        chat.action().performClick()
        val asked = shadowOf(chat).nextStartedActivityForResult
        assertEquals(BankCardActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(34, asked.requestCode)
        // The bank form's address comes in the url extra, and the web view must load exactly that
        // address.
        val form = asked.intent.getStringExtra("url")!!

        val screen = Robolectric.buildActivity(BankCardActivity::class.java, asked.intent).setup().get()
        val web = screen.findViewById<WebView>(R.id.webView)
        assertEquals(form, shadowOf(web).lastLoadedUrl)
        // The bank's page posts the card; its redirect is where the web view goes next.
        val posted = OkHttpClient.Builder().followRedirects(false).build().newCall(
            Request.Builder().url(form).post(FormBody.Builder().add("pan", "4111111111111111").build()).build()
        ).execute().use { it.header("Location")!! }
        // The test hands the redirect target to the screen's WebViewClient itself. A success
        // address makes the screen finish with RESULT_OK.
        shadowOf(web).webViewClient.onPageStarted(web, posted, null)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The chat is given no data intent and moves on using RESULT_OK alone.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, null)
        awaitMain { chat.action().text.toString() == "ПОДТВЕРЖДАЮ" }
    }

    @Test
    fun `the chat's contract opens as a PDF before it is accepted, and the end opens the finished-registration screen, which goes on from the launcher`() {
        // Step 8 opens the chat at the contract, with its confirm button.
        val chat = chatAt(8, "ПОДТВЕРЖДАЮ")
        val messages = chat.findViewById<RecyclerView>(R.id.messagesRecycler)
        // A RecyclerView that was never attached creates no view holders until it is measured and
        // laid out. 1000 by 2000 pixels leaves room down to position 2.
        messages.measure(0, 0)
        messages.layout(0, 0, 1000, 2000)
        // Position 2 holds the contract's PDF item.
        val pdf = messages.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Договор аренды", pdf.findViewById<TextView>(R.id.pdfName).text.toString())
        pdf.performClick()
        // The PDF opens in a separate viewer through the docs.google.com gview wrapper around the
        // backend's file address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=${standIn.baseUrl}/files/rentalAgreement.pdf", shadowOf(chat).nextStartedActivity.dataString)

        chat.action().performClick()
        // The end record comes with an action the button shows; any action on it ends the chat.
        awaitMain { messages.adapter!!.itemCount == 5 && chat.action().visibility == View.VISIBLE }
        // Accepting the contract has made the backend set the user's status to ACTIVE.
        assertEquals("ACTIVE", standIn.state.userByPhone("79990000042")!!.get("status").asString)
        passTime()
        chat.action().performClick()

        // The finished screen is started directly, not for a result.
        val done = shadowOf(chat).nextStartedActivity
        assertEquals(SuccessfulRegistrationActivity::class.java.name, done.component!!.className)
        val screen = Robolectric.buildActivity(SuccessfulRegistrationActivity::class.java, done).setup().get()
        screen.findViewById<View>(R.id.continueButton).performClick()
        // Continuing starts the app's launch activity, which decides where to go next.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, shadowOf(screen).nextStartedActivity.component)
    }

    @Test
    fun `the sign-in screen's consent link shows the consent document`() {
        // createClearTaskIntent builds the same intent the app uses to open the sign-in screen.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, AuthActivity.createClearTaskIntent(app)).setup().get()
        val description = auth.findViewById<TextView>(R.id.descriptionText)
        val text = description.text as Spanned
        // The description must hold exactly one link; single() fails the test if there are none or
        // several.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(description)

        val next = shadowOf(auth).nextStartedActivity
        // The started intent is built into the web view screen so the test can check what it
        // loads.
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        assertEquals(
            "https://docs.google.com/gview?embedded=true&url=https://storage.company.example/legal/consent.pdf",
            shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
        val accept = screen.findViewById<TextView>(R.id.actionButton)
        assertEquals("Принимаю", accept.text.toString())
        // Accepting only closes the screen.
        accept.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `the blocked-account screen calls support`() {
        // Granted up front, because ACTION_CALL requires CALL_PHONE.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val blocked = Robolectric.buildActivity(BlockedAccountActivity::class.java, BlockedAccountActivity.createIntent(app)).setup().get()

        blocked.findViewById<View>(R.id.callSupportButton).performClick()

        val call = shadowOf(blocked).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+70000000000", call.dataString)
    }

    @Test
    fun `signing a document sends it to the backend and routes on from the launcher`() {
        // Signs the default user in, so the signing request carries a token.
        koin.signIn()
        // createDocumentIntent puts the document's type and address into the intent the screen
        // reads.
        val intent = WebViewActivity.createDocumentIntent(app, Document("PERSONAL_DATA_PROCESSING_AGREEMENT", "http://127.0.0.1/pdp.pdf"))
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.actionButton).performClick()

        var next: Intent? = null
        // nextStartedActivity removes the intent from the queue when it is read. The loop
        // therefore keeps the first non-null value in next.
        awaitMain { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, next!!.component)
    }
}
