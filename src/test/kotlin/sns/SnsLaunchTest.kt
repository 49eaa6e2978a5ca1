/*
 * Runs the SDK's verification flow end to end: launch() stores the applicant and questionnaire
 * JSON in standIn, calls DeliLivenessProvider.startCheck from a plain parent activity, and builds
 * SNSAppActivity from the intent that call recorded. Each test first changes applicant or
 * questionnaire where it needs to, since launch() reads both. It then opens the intro, the status
 * list and one step, and checks what the UI shows and what standIn's copy of the applicant holds
 * afterwards. The liveness test also checks the LivenessResult collected in results. openStatus
 * and openQuestionnaire hold the shared steps, and each lays the list out or waits for the form
 * rows before a test touches them.
 */
package sns

import auth.awaitMain
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.graphics.drawable.ColorDrawable
import carsharing.anytime.touch
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.gson.JsonParser
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.presentation.dialogs.bottomsheet.TermsAndConditionsFragment
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.presentation.screen.intro.SNSIntroScreenFragment
import com.ixrevan.sns.presentation.screen.verification.SNSVerificationFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resources.R
import carsharing.anytime.standIn
import ru.belnolor.liveness.DeliLivenessProvider
import ru.belnolor.liveness.LivenessResult

/** The app's DeliLivenessProvider launches the SDK; its flow runs against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SnsLaunchTest {

    /**
     * The default applicant already has an accepted agreement, so no terms sheet is shown. Its
     * three doc sets give the status list three rows in this order: SELFIE, EMAIL_VERIFICATION,
     * APPLICANT_DATA. Only firstName is required; lastName is optional.
     */
    @Volatile private var applicant = """{"id":"app1","agreement":{"items":[],"acceptedAt":"1"},"requiredIdDocs":{"docSets":[
        {"idDocSetType":"SELFIE"},{"idDocSetType":"EMAIL_VERIFICATION"},{"idDocSetType":"APPLICANT_DATA","fields":[{"name":"firstName","required":true},{"name":"lastName"}]}]}}"""
    /**
     * The default questionnaire has one section with a required text item, a select with two
     * options and a bool. openQuestionnaire(4) counts four rows because the section title takes a
     * row of its own.
     */
    @Volatile private var questionnaire = """{"id":"q1","sections":[{"id":"about","title":"About you","items":[
        {"id":"nickname","title":"Nickname","type":"text","required":true},
        {"id":"plan","title":"Plan","type":"select","options":[{"value":"basic","title":"Basic"},{"value":"pro","title":"Pro"}]},
        {"id":"news","title":"News by e-mail","type":"bool"}]}]}"""
    /**
     * Collects every LivenessResult passed to the onResult callback given in launch().
     */
    private val results = mutableListOf<LivenessResult>()
    /**
     * The activity startCheck launches from; its shadow records the intent that launch() then
     * reads.
     */
    private lateinit var parent: Activity

    @Before
    fun setUp() {
        // A bare Activity is enough here, because startCheck only needs something to start the
        // SDK's activity from.
        parent = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The applicant as the backend stand-in keeps it. */
    private fun applicant() = standIn.state.applicants.getValue("app1")

    /**
     * Builds the SDK's activity by hand, because under Robolectric startCheck only records the
     * intent and does not run the started screen.
     */
    private fun launch(): SNSAppActivity {
        // The JSON is parsed at call time, so a test's reassignment of applicant or questionnaire
        // must come before launch().
        standIn.state.data.add("applicant", JsonParser.parseString(applicant))
        standIn.state.data.getAsJsonObject("questionnaires").add("q1", JsonParser.parseString(questionnaire))
        // The provider takes a lambda that returns the parent activity, and the launched flow
        // talks to standIn through baseUrl.
        DeliLivenessProvider { parent }.startCheck(
            baseUrl = standIn.baseUrl + "/",
            accessToken = "token1",
            onResult = { results += it },
        )
        // nextStartedActivity removes the recorded intent as it reads it, so each launch()
        // consumes exactly the start it caused.
        val intent = shadowOf(parent).nextStartedActivity
        return Robolectric.buildActivity(SNSAppActivity::class.java, intent).setup().get()
    }

    @Test
    fun `startCheck shows the terms over the face-check intro, whose button leads to the status screen`() {
        // This applicant has no agreement field, which is why the terms sheet appears over the
        // intro in this test only.
        applicant = """{"id":"app1","requiredIdDocs":{"docSets":[{"idDocSetType":"SELFIE"},{"idDocSetType":"EMAIL_VERIFICATION"},
            {"idDocSetType":"APPLICANT_DATA","fields":[{"name":"firstName","required":true},{"name":"lastName"}]}]}}"""
        val host = launch()
        // Two fragments means the intro is there with the terms sheet on top of it; the sheet is
        // the last of the two.
        awaitMain { host.supportFragmentManager.fragments.size == 2 }
        val terms = host.supportFragmentManager.fragments.last() as TermsAndConditionsFragment
        assertTrue(terms.requireView().findViewById<TextView>(R.id.tvContent).text.startsWith("I agree"))
        terms.requireView().findViewById<Button>(R.id.btnOk).performClick()
        // Lets the fragment transaction triggered by OK run, so that afterwards the intro is the
        // only fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val intro = host.supportFragmentManager.fragments.single() as SNSIntroScreenFragment
        val container = intro.requireView().findViewById<LinearLayout>(R.id.container)
        assertEquals("Face check", (container.getChildAt(0) as TextView).text.toString())
        val start = intro.requireView().findViewById<Button>(R.id.actionButton)
        assertEquals("Start", start.text.toString())
        start.performClick()
        val documents = openStatus(host)
        // Each row's child 1 is a group whose first TextView holds the doc set name, so the list
        // must match the applicant's docSets in order.
        assertEquals(listOf("SELFIE", "EMAIL_VERIFICATION", "APPLICANT_DATA"), (0 until documents.childCount).map {
            ((documents.getChildAt(it) as ViewGroup).getChildAt(1) as ViewGroup).let { texts -> (texts.getChildAt(0) as TextView).text.toString() }
        })
    }

    /** The status screen's list of documents, once loaded. */
    private fun openStatus(host: SNSAppActivity): RecyclerView {
        // Runs the navigation posted by the intro's button, so the status fragment is the only one
        // by the next line.
        shadowOf(Looper.getMainLooper()).idle()
        val status = host.supportFragmentManager.fragments.single() as SNSVerificationFragment
        // The status fragment shows its list in a child fragment only after loading, hence the
        // wait.
        awaitMain { status.childFragmentManager.fragments.isNotEmpty() }
        return status.childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.recycler).also {
            // A RecyclerView creates its row views only during layout, so without these two calls
            // getChildAt would return null. measure(0, 0) passes unspecified specs, and the 1000
            // by 2000 layout leaves room for every row.
            it.measure(0, 0)
            it.layout(0, 0, 1000, 2000)
        }
    }

    @Test
    fun `the selfie's liveness answer reaches the app's handler and closes the SDK`() {
        val host = launch()
        awaitMain { host.supportFragmentManager.fragments.isNotEmpty() }
        // With the agreement already accepted, the intro is the only fragment, so single() is safe
        // here.
        host.supportFragmentManager.fragments.single().requireView().findViewById<Button>(R.id.actionButton).performClick()
        // Row 0 is SELFIE in the default applicant.
        openStatus(host).getChildAt(0).performClick()
        awaitMain { results.isNotEmpty() }
        // The actionId is read back from standIn's review of the applicant, so the expected result
        // does not depend on how that id is generated.
        val actionId = applicant().getAsJsonObject("review").getAsJsonObject("reviewResult").get("actionId").asString
        assertEquals(listOf(LivenessResult(actionId, LivenessResult.Status.success)), results)
        // Delivering the result also finishes the SDK's activity.
        assertTrue(host.isFinishing)
        // x_docs is where standIn records uploads; only the selfie's doc set should be there.
        assertEquals("SELFIE", applicant().getAsJsonArray("x_docs").single().asJsonObject.get("idDocSetType").asString)
    }

    @Test
    fun `the e-mail code check accepts the backend's code and refuses a wrong one`() {
        val host = launch()
        awaitMain { host.supportFragmentManager.fragments.isNotEmpty() }
        host.findViewById<Button>(R.id.actionButton).performClick()
        // Row 1 is EMAIL_VERIFICATION.
        openStatus(host).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<EditText>(R.id.emailInput).setText("ann@example.com")
        host.findViewById<Button>(R.id.sendButton).performClick()
        // The code field appears only after the send request has been answered.
        awaitMain { host.findViewById<View>(R.id.pinSNSCheck) != null }
        assertTrue(host.findViewById<TextView>(R.id.description).text.endsWith("ann@example.com"))
        // sentCode returns the code standIn recorded for the address; the !! fails the test if
        // none was sent.
        val code = standIn.sentCode("ann@example.com")!!
        // Adds one to each digit modulo 10, so every digit differs from the real code; for example
        // 1239 becomes 2340. Setting the text alone makes the check run, with no button press.
        host.findViewById<EditText>(R.id.pinSNSCheck).setText(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        val codeLayout = host.findViewById<TextInputLayout>(R.id.inputLayoutCheckCode)
        // The rejection arrives asynchronously from the backend, so the error is awaited.
        awaitMain { codeLayout.error != null }
        assertEquals("Wrong code, please try again", codeLayout.error.toString())
        host.findViewById<EditText>(R.id.pinSNSCheck).setText(code)
        // The confirmed status text replaces the code form once the right code is accepted.
        awaitMain { host.findViewById<View>(R.id.statusText) != null }
        assertEquals("Your e-mail is confirmed", host.findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun `the applicant-data form refuses an empty required field and sends a filled one`() {
        val host = launch()
        awaitMain { host.supportFragmentManager.fragments.isNotEmpty() }
        host.findViewById<Button>(R.id.actionButton).performClick()
        // Row 2 is APPLICANT_DATA, whose form gets one row per field: firstName and lastName.
        openStatus(host).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fields = host.findViewById<ViewGroup>(R.id.fields)
        awaitMain { fields.childCount == 2 }
        val firstName = fields.getChildAt(0) as ViewGroup
        // A required field's label carries a trailing " *".
        assertEquals("First name *", (firstName.getChildAt(0) as TextView).text.toString())
        host.findViewById<Button>(R.id.submitButton).performClick()
        val firstNameInput = firstName.getChildAt(1) as TextInputLayout
        awaitMain { firstNameInput.error != null }
        assertEquals("This field is required", firstNameInput.error.toString())
        // Checked after the error has appeared, so it shows that the refused submit sent nothing.
        assertEquals(0, applicant().getAsJsonObject("fixedInfo").size())
        firstNameInput.editText!!.setText("Ann")
        host.findViewById<Button>(R.id.submitButton).performClick()
        // A successful submit returns to the status screen as the only fragment.
        awaitMain { host.supportFragmentManager.fragments.singleOrNull() is SNSVerificationFragment }
        // The empty optional lastName is left out of what is sent; only firstName arrives.
        assertEquals(JsonParser.parseString("""{"firstName":"Ann"}"""), applicant().getAsJsonObject("fixedInfo"))
        assertTrue(host.supportFragmentManager.fragments.single() is SNSVerificationFragment)
    }

    /** The questionnaire step from the status screen, once its rows are shown. */
    private fun openQuestionnaire(rows: Int): SNSAppActivity {
        // Replaces the applicant with one questionnaire doc set that points at q1, which launch()
        // stores under questionnaires. This also discards any earlier override of applicant.
        applicant = """{"id":"app1","agreement":{"items":[],"acceptedAt":"1"},"requiredIdDocs":{"docSets":[
            {"idDocSetType":"QUESTIONNAIRE","questionnaireDefId":"q1"}]}}"""
        val host = launch()
        awaitMain { host.supportFragmentManager.fragments.isNotEmpty() }
        host.findViewById<Button>(R.id.actionButton).performClick()
        openStatus(host).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fields = host.findViewById<ViewGroup>(R.id.fields)
        // rows counts the section title plus one row per item, so callers pass the item count plus
        // one.
        awaitMain { fields.childCount == rows }
        return host
    }

    @Test
    fun `the questionnaire shows the applicant's questions, refuses an empty required one and sends the answers, which bring the review`() {
        // Four rows: the section title and three items.
        val host = openQuestionnaire(4)
        val fields = host.findViewById<ViewGroup>(R.id.fields)
        assertEquals(listOf("About you", "Nickname *", "Plan", "News by e-mail"),
            (0 until 4).map { host.findViewById<ViewGroup>(R.id.fields).getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
        // Row 0 is the section title, so the items start at row 1.
        val nickname = fields.getChildAt(1).findViewById<TextInputLayout>(R.id.inputField)
        // The required-field check runs synchronously on click, so the error is asserted without
        // waiting.
        host.findViewById<Button>(R.id.submitButton).performClick()
        assertEquals("This field is required", nickname.error.toString())
        nickname.editText!!.setText("Neo")
        (fields.getChildAt(2).findViewById<RadioGroup>(R.id.radioGroup).getChildAt(1) as RadioButton).isChecked = true
        (fields.getChildAt(3).findViewById<ViewGroup>(R.id.checkGroup).getChildAt(0) as CheckBox).isChecked = true
        // Option index 1 is "pro", and checking the single box makes the bool true.
        host.findViewById<Button>(R.id.submitButton).performClick()
        awaitMain { host.supportFragmentManager.fragments.singleOrNull() is SNSVerificationFragment }
        // The select is sent as its option value rather than its title, and the bool is sent as
        // the string "true".
        val answers = JsonParser.parseString("""{"id":"app1","questionnaires":[{"id":"q1","sections":{"about":{"items":{
            "nickname":{"value":"Neo"},"plan":{"value":"pro"},"news":{"value":"true"}}}}}]}""")
        // Only the questionnaires part is compared; other applicant fields stand as standIn keeps
        // them.
        assertEquals(answers.asJsonObject.get("questionnaires"), applicant().get("questionnaires"))
        // the submitted questionnaire was the last step, so the applicant goes to review
        awaitMain { applicant().getAsJsonObject("review").get("reviewStatus").asString == "completed" }
        assertEquals("completed", applicant().getAsJsonObject("review").get("reviewStatus").asString)
    }

    @Test
    fun `an identity document's country and type are chosen and its photo from the gallery is sent with them, and the status screen comes back with the step done`() {
        // Two accepted types give the selector three children, and the test reads the type buttons
        // at 1 and 2.
        applicant = """{"id":"app1","country":"FRA","agreement":{"items":[],"acceptedAt":"1"},"requiredIdDocs":{"docSets":[
            {"idDocSetType":"IDENTITY","types":["PASSPORT","DRIVERS"]}]}}"""
        val host = launch()
        awaitMain { host.supportFragmentManager.fragments.isNotEmpty() }
        host.findViewById<Button>(R.id.actionButton).performClick()
        val row = openStatus(host).getChildAt(0)
        // The row's colour before the step is kept so the end of the test can see that it changed.
        val toDo = (row.background as ColorDrawable).color
        row.performClick()
        val selector = { host.findViewById<ViewGroup>(R.id.sns_documents) }
        awaitMain { selector()?.childCount == 3 }
        // The expected initial country is shown as the text is asserted; the test does not rely on
        // the applicant's own country field here.
        assertEquals("United States", host.findViewById<TextView>(R.id.sns_country).text.toString())
        host.findViewById<View>(R.id.sns_country).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val countries = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds Germany's position in the country dialog's adapter; first() throws and fails the
        // test if it is missing.
        val germany = (0 until countries.count).first { countries.adapter.getItem(it) == "Germany" }
        // The item click is simulated with a null view, which is enough for the dialog's listener.
        countries.performItemClick(null, germany, germany.toLong())
        awaitMain { host.findViewById<TextView>(R.id.sns_country).text.toString() == "Germany" }
        assertEquals(listOf("PASSPORT", "DRIVERS"), (1..2).map { (selector().getChildAt(it) as Button).text.toString() })
        // Child 2 is DRIVERS, which the upload is later expected to carry.
        selector().getChildAt(2).performClick()
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val camera = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        camera.findViewById<View>(R.id.sns_gallery).touch()
        // Tapping gallery should ask for content with startActivityForResult, and the shadow hands
        // back that request.
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file holds the 11 characters of "photo-bytes", which is why the upload's size is
        // expected to be "11".
        val photo = File(camera.cacheDir, "passport.jpg").apply { writeText("photo-bytes") }
        // Returns the file's URI as the picked image, which starts the upload.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        awaitMain { camera.isFinishing }
        assertTrue(camera.isFinishing)
        val upload = applicant().getAsJsonArray("x_docs").single().asJsonObject
        // Germany is sent as the country code DE, with the chosen type and the file's byte count.
        assertEquals(listOf("DRIVERS", "DE", "IDENTITY", "photo-bytes".length.toString()),
            listOf("idDocType", "country", "idDocSetType", "size").map { upload.get(it).asString })
        // Hands the camera screen's result back to the host so that the status screen reloads.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null)
        val done = openStatus(host).getChildAt(0)
        // The row's tag holds its step state, and after the upload that state is APPROVED.
        assertEquals(SNSStepState.APPROVED, done.tag)
        // the row shows its new state
        assertNotEquals(toDo, (done.background as ColorDrawable).color)
    }

    @Test
    fun `a questionnaire phone must be a phone number and is sent without spaces, a date and time goes in ISO form`() {
        // Replaces the questionnaire before openQuestionnaire, whose launch() reads it, with two
        // items: a required phone and a dateTime.
        questionnaire = """{"id":"q1","sections":[{"id":"contact","title":"Contact","items":[
            {"id":"phone","title":"Phone","type":"phone","required":true},
            {"id":"callAt","title":"Call me at","type":"dateTime"}]}]}"""
        // Three rows: the section title, the phone and the date-time.
        val host = openQuestionnaire(3)
        val fields = host.findViewById<ViewGroup>(R.id.fields)
        val phone = fields.getChildAt(1).findViewById<TextInputLayout>(R.id.flaggedInput)
        phone.editText!!.setText("call me")
        host.findViewById<Button>(R.id.submitButton).performClick()
        assertEquals("The phone number is not valid", phone.error.toString())
        // The spaces are stripped when the number is sent, so the expected value contains only
        // digits after the plus.
        phone.editText!!.setText("+49 151 2345 678")
        // Month index 0 is January. The value is typed in the device's default date-time format,
        // and the answer must come back as ISO with minutes but without seconds or a zone.
        val callAt = java.util.GregorianCalendar(2024, 0, 2, 15, 4).time
        fields.getChildAt(2).findViewById<TextInputLayout>(R.id.dateInput).editText!!
            .setText(java.text.DateFormat.getDateTimeInstance().format(callAt))
        host.findViewById<Button>(R.id.submitButton).performClick()
        awaitMain { host.supportFragmentManager.fragments.singleOrNull() is SNSVerificationFragment }
        val answers = JsonParser.parseString("""{"id":"app1","questionnaires":[{"id":"q1","sections":{"contact":{"items":{
            "phone":{"value":"+491512345678"},"callAt":{"value":"2024-01-02T15:04"}}}}}]}""")
        assertEquals(answers.asJsonObject.get("questionnaires"), applicant().get("questionnaires"))
    }
}
