/*
 * Tests the checkout parts against the backend. PaymentViewModel estimates the OrderRequests that
 * request() builds. request() reads the coupon, insurance and full-tank choices from the view
 * model itself, so changing one and submitting again gives a new estimate. Other tests cover an
 * estimate that fails with status 502, the installment intervals from InstallmentsViewModel, and
 * driver invitations handled on PlaceActivity. setUp starts BookingBackend and signs in before the
 * view model is built, and tearDown resets Rx.
 */
package booking

import android.os.Looper
import app.installments.InstallmentsIntervalMapperImpl
import app.installments.TariffRepository
import app.repository.CarServiceApi
import app.repository.MultiDriverRepository
import app.repository.OrderApi
import app.repository.ProfileApi
import app.repository.GeoZoneApi
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.profile.DriverInvite
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.presentation.booking.installments.InstallmentsData
import carsharing.anytime.presentation.booking.installments.InstallmentsViewModel
import carsharing.anytime.presentation.booking.payment.PaymentViewModel
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.widget.Button
import android.widget.EditText
import carsharing.anytime.R
import carsharing.anytime.presentation.booking.promocode.PromoCodeActivity
import org.junit.Assert.assertFalse
import android.view.View
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.presentation.booking.PlaceActivity
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.standIn
import data.AnsweringBackend
import org.junit.Assert.assertNull
import presenter.ActiveOrdersPresenter
import ru.belnolor.core.domain.ResourceManagerImpl

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resources = ResourceManagerImpl(context)
    private val backend = BookingBackend()
    /**
     * Noon UTC two days ahead keeps the schedule in the future and at the same time of day on each
     * run.
     */
    private val start = DateTime(DateTimeZone.UTC).plusDays(2).withTime(12, 0, 0, 0)
    private lateinit var payment: PaymentViewModel

    @Before
    fun setUp() {
        backend.start()
        backend.signIn("79990000001")
        payment = PaymentViewModel(OrderApi(backend.api), ProfileApi(backend.api, backend.gson), resources, CarServiceApi(backend.api), backend.gson)
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Fewer than 7 days uses pkg-day and 7 or more uses pkg-month, so request(3) is a three-day
     * daily rent and request(30) a monthly one. step is the installment interval in days, or null
     * to name none. Coupon, full tank and insurance are read from payment at each call.
     */
    private fun request(days: Int, step: Int? = null) = OrderRequest(
        "model-1", if (days < 7) "pkg-day" else "pkg-month",
        OrderRequest.DropOffLocation(OrderRequest.DropOffLocation.Coordinate(55.75, 37.62)),
        DeliveryType.DELIVERY, null, OrderRequest.Schedule(start, start.plusDays(days)),
        step, payment.couponCode, payment.fullTankSelected, payment.insuranceSelected
    )

    /**
     * The estimate's total, set by the time submitOrder returns because Rx runs in place.
     */
    private fun total() = payment.paymentDetails.value!!.total.money.amount

    @Test
    fun `the promo code screen hands back the typed code, which lowers the estimate, while CASCO and a full tank raise it`() {
        val screen = Robolectric.buildActivity(PromoCodeActivity::class.java).setup().get()
        // Applying with an empty field keeps the screen open; once a code is typed, applying
        // finishes it with RESULT_OK and the code in PROMO_CODE_EXTRA.
        screen.findViewById<Button>(R.id.applyButton).performClick()
        assertFalse(screen.isFinishing)
        screen.findViewById<EditText>(R.id.promoCodeInput).setText("WELCOME10")
        screen.findViewById<Button>(R.id.applyButton).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val code = shadowOf(screen).resultIntent.getStringExtra(PromoCodeActivity.PROMO_CODE_EXTRA)

        // Each total is compared with the one before: the coupon must lower it, then insurance and
        // a full tank must each raise it. Both flags stay on for the submits that follow.
        payment.submitOrder(request(3))
        val plain = total()
        payment.applyCouponCode(code)
        payment.submitOrder(request(3))
        val discounted = total()
        assertTrue(discounted < plain)
        payment.insuranceSelected = true
        payment.submitOrder(request(3))
        val insured = total()
        assertTrue(insured > discounted)
        payment.fullTankSelected = true
        payment.submitOrder(request(3))
        assertTrue(total() > insured)
    }

    @Test
    fun `an unknown promo code is refused with the server's message`() {
        payment.applyCouponCode("NOPE")
        payment.submitOrder(request(3))
        // The server's refusal text arrives as a one-shot message event, read once with
        // getContentIfNotHandled.
        assertEquals("Промокод не найден", payment.messageLiveData.value!!.getContentIfNotHandled())
    }

    @Test
    fun `an estimate answered with an error status and an empty body shows the unknown error`() {
        // AnsweringBackend builds a CarSharingApi whose calls are all answered with 502 and an
        // empty body; all three APIs get it, so the estimate fails.
        val failing = AnsweringBackend { 502 to "" }.create(CarSharingApi::class.java, backend.gson)
        payment = PaymentViewModel(OrderApi(failing), ProfileApi(failing, backend.gson), resources, CarServiceApi(failing), backend.gson)
        payment.submitOrder(request(3))
        assertEquals("Неизвестная ошибка", payment.messageLiveData.value!!.getContentIfNotHandled())
        // The failed estimate leaves paymentDetails unset.
        assertNull(payment.paymentDetails.value)
    }

    @Test
    fun `installment intervals are offered for a long rent, and the chosen one is paid in steps`() {
        val installments = InstallmentsViewModel(resources, TariffRepository(backend.api, backend.gson, InstallmentsIntervalMapperImpl(), resources))
        val format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        // Start and end are given as UTC timestamps with milliseconds, 30 days apart, with no
        // interval chosen.
        installments.init(InstallmentsData("pkg-month", "model-1", start.toString(format), start.plusDays(30).toString(format), null), null)
        installments.loadIntervals()
        // The main looper is idled so that any work loadIntervals queued there has run before the
        // intervals are read.
        shadowOf(Looper.getMainLooper()).idle()
        val intervals = installments.intervals.value!!
        assertEquals(listOf(7, 14), intervals.map { it.daysInterval })

        // an estimate that names no interval is offered the first
        payment.submitOrder(request(30))
        assertEquals(7, payment.paymentDetails.value!!.paymentStep!!.daysInterval)
        val first = payment.paymentDetails.value!!.grandTotal!!.money.amount
        // Naming the last interval, 14 days, must give a larger grand total than the default 7-day
        // one.
        payment.submitOrder(request(30, intervals.last().daysInterval))
        assertEquals(14, payment.paymentDetails.value!!.paymentStep!!.daysInterval)
        assertTrue(payment.paymentDetails.value!!.grandTotal!!.money.amount > first)
    }

    @Test
    fun `a driver invitation declined on the booking screen shows the next one, and an accepted one ends on the accepted dialog`() {
        // startSubscription creates the order that the invitations attach to; its id is the first
        // order in the user's state.
        payment.startSubscription(request(3))
        val orderId = backend.get("users/me/state").getAsJsonObject("data").getAsJsonArray("orders")[0].asJsonObject.get("_id").asString
        val owner = MultiDriverRepository(backend.api, backend.gson, resources)
        // Two invitations to the same phone, in order, so ids[0] is the one shown first.
        val ids = List(2) { owner.requestMultiDriver("79990000022", orderId).blockingGet().id }

        // The invited driver, a registered one, starts as the splash starts them: at the invitations.
        backend.signIn("79990000022")
        // The invited user's record in standIn is edited directly so it is ACTIVE and has a
        // profile name.
        standIn.state.users.single { it.get("phone").asString == "79990000022" }.apply {
            addProperty("status", "ACTIVE")
            getAsJsonObject("profile").addProperty("name", "Petr Sidorov")
        }
        val invites = backend.gson.fromJson(backend.get("users/me/state").getAsJsonObject("data")
            .getAsJsonArray("incomingMultdriverRequests"), Array<DriverInvite>::class.java).toList()
        ActiveOrdersPresenter().openDriverInvites(context, invites)
        val place = Robolectric.buildActivity(PlaceActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        val shown = mutableSetOf<ActionAlertDialog>()
        // Idles the main looper and returns the single created ActionAlertDialog not returned
        // before, recording it so each call yields the next one.
        fun dialog(): ActionAlertDialog {
            shadowOf(Looper.getMainLooper()).idle()
            return place.supportFragmentManager.fragments.filterIsInstance<ActionAlertDialog>().single { it !in shown && it.view != null }.also { shown += it }
        }
        // Reads x_status of the invitation with that id straight from standIn's state.
        fun status(id: String?) = standIn.state.multidriverRequests.single { it.get("_id").asString == id }.get("x_status").asString

        val first = dialog()
        assertEquals(place.getString(R.string.decline), first.ninthAction!!.text)
        // The first invitation's ninth action is decline; clicking it marks ids[0] DISCARDED.
        first.requireView().findViewById<View>(R.id.ninthActionButton).performClick()
        assertEquals("DISCARDED", status(ids[0]))

        // The next dialog is the second invitation; its eighth action accepts it, and the
        // accepted-invite dialog follows.
        dialog().requireView().findViewById<View>(R.id.eighthActionButton).performClick()
        assertEquals("ACCEPTED", status(ids[1]))
        assertEquals(place.getString(R.string.driver_invite_approved_dialog_title), dialog().title)
    }
}
