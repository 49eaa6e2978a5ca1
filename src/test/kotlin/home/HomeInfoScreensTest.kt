package home

import auth.awaitMain
import android.os.Looper
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.FeedbackMessage
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.app.FeedbackViewModel
import carsharing.anytime.presentation.discount.DiscountViewModel
import carsharing.anytime.standIn
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 24, 25 and 28 through their view models against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeInfoScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val baseUrl = standIn.baseUrl

    @Before
    fun setUp() {
        TokenHolder.token = signIn("79990000001")
    }

    private fun signIn(phone: String): String {
        val http = OkHttpClient()
        fun post(path: String, vararg form: Pair<String, String>) = http.newCall(
            Request.Builder().url("$baseUrl/api/v2/$path")
                .post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()).build()
        ).execute().use { it.body!!.string() }
        post("auth/sendVerificationCode", "phone" to phone, "mobileAppId" to "1.31.2")
        val answer = post("auth/verifyCode", "phone" to phone, "verificationCode" to standIn.sentCode(phone)!!)
        return JsonParser.parseString(answer).asJsonObject.getAsJsonObject("authToken").get("accessToken").asString
    }

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Test
    fun overMileageTableHasOneRowPerPricedModelSortedByPrice() {
        val viewModel = get<DiscountViewModel>()

        viewModel.loadModels()
        awaitMain { viewModel.getCosts().value != null || viewModel.getErrorMessage().value != null }

        val rows = viewModel.getCosts().value!!
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.all { it.second.isNotBlank() })
        assertEquals(rows.sortedWith(compareBy({ it.second }, { it.first.lowercase() })), rows)
    }

    @Test
    fun feedbackWithRatingReachesTheBackendAndABadOneIsReported() {
        val viewModel = get<FeedbackViewModel>()
        viewModel.currentPosition = 4
        var sent = false

        viewModel.sendFeedback(FeedbackMessage("Всё понравилось", viewModel.currentPosition)) { sent = true }
        awaitMain { sent || viewModel.errorMessage.value != null }

        assertTrue(sent)
        assertEquals(-1, viewModel.currentPosition)
        assertEquals("Всё понравилось", standIn.state.feedbacks.single().get("message").asString)

        viewModel.finished = false
        viewModel.sendFeedback(FeedbackMessage("", -1)) { sent = false }
        awaitMain { viewModel.errorMessage.value != null }

        assertTrue(sent)
        assertFalse(viewModel.finished)
        assertEquals(app.getString(R.string.unknown_error), viewModel.errorMessage.value)
    }
}
