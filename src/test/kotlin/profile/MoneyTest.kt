/*
 * Drives the card list, e-mail save, balance top-up with bonus tiers, fine payment in the booking
 * history and a refused fine payment. These run through Koin-provided view models and Robolectric
 * activities against the backend from standIn. Before each test the seeded phone signs in, so
 * TokenHolder carries an access token for the app's requests. Results arrive from other threads,
 * so the tests pump the main looper through await or awaitMain until the expected LiveData value
 * or view state appears. Then they read the backend's own copy of the user through ProfileApi.
 */
package profile

import android.os.Looper
import androidx.lifecycle.LiveData
import app.repository.ProfileApi
import bankcards.BankCardsViewModel
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.request.UEmail
import carsharing.anytime.koin.apiUrl
import carsharing.anytime.presentation.replenishment.currencyUnit
import carsharing.anytime.standIn
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewmodel.BookingHistoryViewModel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.awaitMain
import carsharing.anytime.R
import carsharing.anytime.presentation.bookinghistory.BookingHistoryActivity
import org.robolectric.Robolectric
import android.widget.NumberPicker
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.presentation.replenishment.BuyTimesActivity
import carsharing.anytime.touch

/**
 * Money jobs (65-69) through their view models (the top-up and the fines through their screens) against
 * the backend stand-in, signed in as its driver (balance 20000, cards card-1 (default) and card-2, one
 * unpaid fine on its finished order-0).
 */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = standIn

    @Before
    fun start() {
        // Runs before every test, so a token is in place before any view model sends a request.
        TokenHolder.token = signIn("79990000001")
    }

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * Uses its own OkHttpClient with form bodies. It asks for a verification code, reads the code
     * the backend recorded through sentCode, and exchanges it for the access token. A null code
     * fails with a NullPointerException.
     */
    private fun signIn(phone: String): String {
        val http = OkHttpClient()
        val base = apiUrl("https://api.rental-service.example/api/v2/")
        fun post(path: String, form: Map<String, String>) = http.newCall(
            Request.Builder().url(base + path)
                .post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()).build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        post("auth/sendVerificationCode", mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        return post("auth/verifyCode", mapOf("phone" to phone, "verificationCode" to backend.sentCode(phone)!!))
            .getAsJsonObject("authToken").get("accessToken").asString
    }

    /** Runs the main looper until [live] holds a value that [done] accepts. */
    private fun <T> await(live: LiveData<T>, done: (T) -> Boolean = { true }): T {
        // Tries up to 200 passes, 20 ms apart, idling the main looper each pass so posted LiveData
        // updates land. The non-local return hands back the first accepted value.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.let { if (done(it)) return it }
            Thread.sleep(20)
        }
        // Reached only when no accepted value came in time; the message shows the last value,
        // possibly null.
        throw AssertionError("no value came: ${live.value}")
    }

    /**
     * Reads the profile straight from the API with blockingGet, so assertions see the backend's
     * state rather than a view model's; a null body or data throws.
     */
    private fun user() = get<ProfileApi>().getUserData().blockingGet().body()!!.data!!

    @Test
    fun `setting another card default and unbinding one change the card list`() {
        val cards = get<BankCardsViewModel>()
        cards.loadBankCards()
        await(cards.bankCards) { it.size == 2 }

        cards.setDefaultCard("card-2")
        // Accepts only a list whose single default card is card-2, so a list that still has card-1
        // as default is skipped; single throws if no card or several cards are default.
        assertEquals("card-2", await(cards.bankCards) { list -> list.single { it.default }.bindingId == "card-2" }
            .single { it.default }.bindingId)
        cards.unbindCard("card-1")
        assertEquals(listOf("card-2"), await(cards.bankCards) { it.size == 1 }.map { it.bindingId })

        // The backend holds the same list when it is loaded again.
        val again = get<BankCardsViewModel>().apply { loadBankCards() }
        // Expects card-2 alone, still default after card-1 was unbound.
        assertEquals(listOf("card-2" to true), await(again.bankCards).map { it.bindingId to it.default })
    }

    @Test
    fun `a new e-mail is saved for the user`() {
        get<BankCardsViewModel>().requestCardBindByEmail(UEmail("new@example.com"))
        // Checks the profile up to 100 times, 20 ms apart, leaving early on a match; the assertion
        // below then reports the last e-mail seen.
        repeat(100) { if (user().email == "new@example.com") return; Thread.sleep(20) }
        assertEquals("new@example.com", user().email)
    }

    @Test
    fun `a top-up opened for a checkout's shortfall starts at the thousand covering it, and raises the balance by it plus the formula's bonus`() {
        // the checkout's top-up hands the screen the amount the balance is short of
        val screen = Robolectric.buildActivity(BuyTimesActivity::class.java, BuyTimesActivity.newIntent(app, 9001)).setup().get()
        val buy = screen.viewModel
        // Formula tiers start at 5000 (5%) and 10000 (10%); the 1..4999 range gives none.
        assertEquals(listOf(5000 to 5, 10000 to 10), await(buy.tiers).map { it.amount to it.percent })
        awaitMain { screen.findViewById<NumberPicker>(R.id.timePicker) != null }
        // A shortfall of 9001 rounds up to 10 thousands on the picker, and 10000 falls in the 10%
        // tier, hence bonusPercent 10.
        assertEquals(10, screen.findViewById<NumberPicker>(R.id.timePicker).value)
        assertEquals(10, buy.bonusPercent.value)

        // success turns true and back to false in one pass, as the screen sees it through its observer.
        val outcomes = mutableListOf<Boolean>()
        // observeForever records every emission, including a quick true-then-false flip that a
        // single later read of value would miss.
        buy.success.observeForever { outcomes += it }
        screen.findViewById<View>(R.id.payButton).touch()
        // Pressing pay opens a confirmation dialog; touching its firstActionButton lets the
        // payment go ahead.
        screen.supportFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().single()
            .requireView().findViewById<View>(R.id.firstActionButton).touch()
        // Idles the looper until true shows up, for at most 100 passes; once it has, the remaining
        // passes do nothing.
        repeat(100) { if (true !in outcomes) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        assertEquals(listOf(true, false), outcomes)
        // 10000 topped up at 10% brings a 1000 bonus: 20000 + 10000 + 1000 = 31000.
        assertEquals(20000 + 10000 + 1000, user().balance!!.amount)

        val history = get<BankCardsViewModel>().apply { loadTransactions() }
        val titles = await(history.transactions) { it.size >= 2 }.map { it.title to it.value }
        assertTrue(titles.toString(), titles.containsAll(listOf("Пополнение с карты 411111******1111" to "10000", "Бонус за пополнение" to "1000")))
    }

    @Test
    fun `the booking history shows a fine under its order, and paying it there removes it`() {
        val screen = Robolectric.buildActivity(BookingHistoryActivity::class.java, BookingHistoryActivity.createIntent(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_history)
        fun fines(): RecyclerView? {
            // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView create its
            // first row's view holder; without a layout, findViewHolderForAdapterPosition finds
            // none.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.finesListView)
        }
        awaitMain { fines()?.childCount == 1 }
        assertEquals("Speeding", fines()!!.getChildAt(0).findViewById<TextView>(R.id.fineDescriptionTextView).text.toString())

        fines()!!.getChildAt(0).findViewById<View>(R.id.payFineTextView).performClick()
        // The fine list is hidden once its fine is paid.
        awaitMain { fines()?.visibility == View.GONE }
        // The 500 fine comes off the 20000 balance.
        assertEquals(20000 - 500, user().balance!!.amount)
    }

    @Test
    fun `paying a fine the backend refuses reports the error for the add-card offer`() {
        val history = get<BookingHistoryViewModel>()
        // Paying an id the backend does not know fails, and the failure reaches the error LiveData
        // with a non-empty message.
        history.updateCaption("no-such-fine")
        assertTrue(await(history.error()).error.message.isNotEmpty())
    }

    @Test
    fun `top-up sums from a thousand on are labelled in thousands`() {
        // 999 and 1000 sit on either side of the boundary where the label switches to the
        // thousands unit.
        assertEquals("РУБ", currencyUnit(999))
        assertEquals("ТЫС/РУБ", currencyUnit(1000))
    }
}
