/*
 * End-to-end tests for a delivered order's card on HomeActivity. Each test books a PICKUP order
 * through the StandInSession created per instance and afterwards reads the backend's state. The
 * private helpers form a chain: card opens the home screen from ActiveOrdersPresenter's intent and
 * waits for the DeliveryModelFragment; menu and dialog find the ActionAlertDialog on screen;
 * control and awaitStarted catch the next started intent; inspect and faceCheck drive
 * CarInspectionActivity and the verification SDK's screens. Single tests override Koin bindings to
 * record analytics, replace UserVerifier or supply a MapController whose map is ready at once.
 */
package orders

import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.Single
import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.liveness.LivenessResult
import ru.belnolor.kyc.domain.entity.LivenessVerificationResult
import ru.belnolor.kyc.domain.interactor.UserVerifier
import carsharing.anytime.touch
import android.Manifest
import android.content.Intent
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.liveness2.CarControlViewModel
import carsharing.anytime.R
import carsharing.anytime.presentation.delivered.CarInspectionActivity
import carsharing.anytime.presentation.replenishment.DocumentActivity
import com.google.gson.JsonObject
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import android.os.Vibrator
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.standIn
import com.ixrevan.sns.presentation.dialogs.bottomsheet.TermsAndConditionsFragment
import com.ixrevan.sns.presentation.screen.verification.SNSVerificationFragment
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import analytics.GooglePlayServicesOnDevice
import android.view.View
import java.io.File
import carsharing.anytime.presentation.concierge.ConciergePhotoActivity
import carsharing.anytime.presentation.concierge.ConciergeActivity
import android.app.Activity
import carsharing.anytime.HomeActivity
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.presentation.delivered.child.DeliveryModelFragment
import presenter.ActiveOrdersPresenter
import android.location.Location
import androidx.lifecycle.LifecycleOwner
import app.interactor.OrderViewModel
import carsharing.anytime.map.GoogleMapsHelper
import carsharing.anytime.map.MapController
import carsharing.anytime.utils.RouteToPolylineConverter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.Observable
import map.ShadowBitmapDescriptorFactory
import org.koin.core.context.loadKoinModules
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import carsharing.anytime.analytics.AnalyticsEvents
import carsharing.anytime.presentation.finish.ActiveOrderFragment
import carsharing.anytime.presentation.finish.ActiveOrdersMapFragment
import carsharing.anytime.utils.ActivityHelper
import ru.belnolor.analytics.AnalyticEvent
import ru.belnolor.analytics.Analytics

/**
 * The delivered order's card on the home screen, against the backend stand-in: flashing the car's lights
 * (job 46) and its rental terms, and from its control menu damages photographed in the concierge screen (job 49) and the car
 * inspection (job 48): a car still to be accepted is accepted at once; an accepted one goes through the
 * face liveness check, which the KYC SDK stand-in runs; the accepted car's rent is started from the card,
 * after the face check the stand-in asks for (jobs 48, 57); cancelling the delivered rent, free or for a
 * fine (job 47); the home map's route to the car (job 61).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class, ShadowBitmapDescriptorFactory::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.maps.model"])
class DeliveredCardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh session per test instance; its settle is what every helper below uses to wait for
     * asynchronous screens.
     */
    private val session = StandInSession()

    /** The maps library never readies its map here: this controller's is ready at once and keeps what it is given to draw. */
    private class ReadyMap(owner: LifecycleOwner, val drawn: MutableList<List<PolylineOptions>>) : MapController by GoogleMapsHelper(owner) {
        // Observable.just emits once and completes for each subscriber, so even a late subscriber
        // gets the ready signal; all other MapController members go to the delegated
        // GoogleMapsHelper.
        override val mapReady: Observable<Unit> = Observable.just(Unit)
        // Each call appends one list of polylines, so drawn.last() is the most recent route.
        override fun drawPolylines(polylines: List<PolylineOptions>) { drawn += polylines }
    }

    /** The delivered card of [order] on the home screen that the splash opens. */
    private fun card(order: JsonObject): DeliveryModelFragment {
        // Location permissions are granted before the home screen and its map are built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // openOrders starts an activity with the order; that intent is the next started one and is
        // used to build HomeActivity.
        ActiveOrdersPresenter().openOrders(app, listOf(session.orderData(order)), -1, null, null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var card: DeliveryModelFragment? = null
        // The card is a child of one of the home screen's top-level fragments, so one level of
        // child managers is searched until it appears.
        session.settle { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<DeliveryModelFragment>().firstOrNull().also { card = it } != null }
        return card!!
    }

    /** The first dialog shown in [manager]. */
    private fun dialog(manager: FragmentManager): ActionAlertDialog {
        var dialog: ActionAlertDialog? = null
        // Only a dialog whose view already exists counts, so one still being created is not
        // returned.
        session.settle { manager.fragments.filterIsInstance<ActionAlertDialog>().firstOrNull { it.view != null }.also { dialog = it } != null }
        return dialog!!
    }

    /** The delivered card's control menu, opened by its button. */
    private fun menu(card: DeliveryModelFragment): ActionAlertDialog {
        card.requireView().findViewById<View>(R.id.controlButton).touch()
        // The menu dialog lives in the card's child fragment manager, not in the activity's.
        return dialog(card.childFragmentManager)
    }

    /** The screen that the delivered card's control menu opens by its [button]. */
    private fun control(order: JsonObject, button: Int): Intent {
        menu(card(order)).requireView().findViewById<View>(button).performClick()
        // Polls the application's started activities until the screen the button opens appears.
        return awaitStarted { shadowOf(app).nextStartedActivity }
    }

    /** The next screen that [next] gives, once one has been started. */
    private fun awaitStarted(next: () -> Intent?): Intent {
        var started: Intent? = null
        // Each poll consumes one intent from next(); the first non-null one is kept.
        session.settle { next()?.also { started = it } != null }
        return started!!
    }

    /** Taps the start of the rent on the delivered card of [order]; the home screen. */
    private fun startRent(order: JsonObject): HomeActivity {
        val card = card(order)
        card.requireView().findViewById<View>(R.id.carExtraAction).touch()
        // The card's activity is returned so the caller can wait on it for the rent card that
        // replaces the delivered one.
        return card.requireActivity() as HomeActivity
    }

    /**
     * Rent cards sit one level down, in the child managers of the home screen's fragments, like
     * the delivered card.
     */
    private fun HomeActivity.rentCards() =
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ActiveOrderFragment>()

    /** Passes the face check in the KYC SDK stand-in that [started] opens; the SDK's screen. */
    private fun faceCheck(started: Intent): SNSAppActivity {
        val sdk = Robolectric.buildActivity(SNSAppActivity::class.java, started).setup().get()
        // The SDK adds its first fragment asynchronously, and nothing below can be found before
        // that.
        session.settle { sdk.supportFragmentManager.fragments.isNotEmpty() }
        // The terms sheet may be absent; if it is shown, each instance is accepted before going
        // on.
        sdk.supportFragmentManager.fragments.filterIsInstance<TermsAndConditionsFragment>()
            .forEach { it.requireView().findViewById<Button>(resources.R.id.btnOk).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        sdk.findViewById<Button>(resources.R.id.actionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the action button exactly one fragment must remain, the verification status
        // screen; single throws otherwise.
        val status = sdk.supportFragmentManager.fragments.single() as SNSVerificationFragment
        session.settle { status.childFragmentManager.fragments.isNotEmpty() }
        val documents = status.childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(resources.R.id.recycler)
        // The document list is measured and laid out by hand so its rows exist as children; the
        // row at index 1 is then clicked.
        documents.measure(0, 0)
        documents.layout(0, 0, 1000, 2000)
        documents.getChildAt(1).performClick()
        return sdk
    }

    /** The delivered card's control menu: the inspection. */
    private fun inspect(order: JsonObject): FragmentActivity {
        // thirdActionButton opens the inspection; submit then either accepts the car or starts the
        // face check, depending on the order's state.
        val host = Robolectric.buildActivity(CarInspectionActivity::class.java, control(order, R.id.thirdActionButton)).setup().get()
        host.findViewById<Button>(R.id.submitButton).performClick()
        return host
    }

    @Test
    fun `the delivered card flashes the car's lights and opens the rental terms, and a car out of the user's orders gives the error text`() {
        val order = session.book("PICKUP", 60)
        val card = card(order)
        // nothing binds the unlimited-mileage button on the delivered card: it is not shown
        assertFalse(card.requireView().findViewById<View>(R.id.unlimitedMileage).isShown)
        val spinner = card.requireView().findViewById<View>(R.id.progress)
        // The vibrator's shadow tells when the flash answer has arrived.
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        card.requireView().findViewById<View>(R.id.flashButton).touch()
        // the answer vibrates the phone and hides the spinner that the tap showed
        session.settle { vibrator.isVibrating }
        // The backend marks the flashed car with x_flashedAt, which shows the request reached it
        // for this order's car.
        assertTrue(standIn.state.car(order.getAsJsonObject("car").get("_id").asString).has("x_flashedAt"))
        assertEquals(View.GONE, spinner.visibility)
        // the documents button opens the order's rental terms
        card.requireView().findViewById<View>(R.id.documentsButton).touch()
        val terms = shadowOf(app).nextStartedActivity
        assertEquals(DocumentActivity::class.java.name, terms.component!!.className)
        // The terms screen gets the order's slaUrl as its only extra, whatever that extra's key
        // is.
        assertEquals(session.orderData(order).slaUrl, terms.extras!!.getString(terms.extras!!.keySet().single()))

        // A bare FragmentActivity hosts CarControlViewModel, so flash can be called for a car
        // outside the user's orders.
        val carControl = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().getViewModel<CarControlViewModel>()

        // car-404 is not one of the user's cars, so the backend refuses and the generic error text
        // is posted.
        carControl.flash("car-404")
        session.settle { carControl.errorLiveData.value != null }
        assertEquals(app.getString(R.string.unknown_error), carControl.errorLiveData.value)
    }

    @Test
    fun `a car still to be accepted is accepted and the inspection closes`() {
        val order = session.book("PICKUP", 60)
        // A freshly booked order starts as NEED_TO_ACCEPT, which makes the inspection accept the
        // car instead of asking for a face check.
        assertEquals("NEED_TO_ACCEPT", order.get("carAcceptance").asString)

        val host = inspect(order)
        // The inspection finishes itself once acceptance succeeds.
        session.settle { host.isFinishing }

        assertTrue(host.isFinishing)
        assertEquals("ACCEPTED", session.order().get("carAcceptance").asString)
    }

    @Test
    fun `the inspection recreated (as on a rotation) is still left by its back button`() {
        val host = Robolectric.buildActivity(CarInspectionActivity::class.java, control(session.book("PICKUP", 60), R.id.thirdActionButton))
            .setup().recreate().get()
        host.findViewById<View>(R.id.ImageViewBack).touch()
        assertTrue(host.isFinishing)
    }

    @Test
    fun `an accepted car's inspection runs the liveness check in the KYC SDK, whose answer the app posts to the session's action`() {
        val id = session.book("PICKUP", 60).get("_id").asString
        // Accepting the car through the API first puts the order in the state where inspection
        // asks for the face check.
        session.call("PUT", "orders/$id/carAcceptance")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The order is fetched again, so the card is built from the ACCEPTED state.
        val host = inspect(session.order())
        // The SDK is started from the inspection activity, so its started activities are polled,
        // not the application's.
        val started = awaitStarted { shadowOf(host).nextStartedActivity }
        assertEquals(SNSAppActivity::class.java.name, started.component?.className)
        assertFalse(host.isFinishing)

        val sdk = faceCheck(started)
        // Exactly one liveness session must exist; single fails if the check created none or
        // several.
        val liveness = standIn.state.livenessSessions.values.single()
        // The app posts the SDK's answer to the session's action asynchronously; x_action appears
        // once that post arrives.
        session.settle { liveness.has("x_action") }

        assertTrue(sdk.isFinishing)
        assertEquals("success", liveness.getAsJsonObject("x_action").get("status").asString)
        assertTrue(liveness.getAsJsonObject("x_action").get("actionId").asString.isNotEmpty())
    }

    @Test
    fun `a face check the KYC service keeps waiting stops polling when the inspection is left`() {
        val polls = AtomicInteger()
        // A UserVerifier that always answers Waiting and counts each verifyResult call, so the
        // check never ends and keeps polling.
        val waiting = object : UserVerifier {
            override fun startCheck(meta: LivenessMeta) = Single.just<LivenessVerificationResult>(LivenessVerificationResult.Checked(LivenessStatus.Waiting, meta))
            override fun sendResult(meta: LivenessMeta, result: LivenessResult) = Single.never<LivenessVerificationResult>()
            override fun verifyResult(delay: Long, meta: LivenessMeta) = startCheck(meta).doOnSuccess { polls.incrementAndGet() }
            override fun endCheck() {}
        }
        // Bound as an overriding factory, so every resolution during this test gets the waiting
        // verifier.
        loadKoinModules(module(override = true) { factory<UserVerifier> { waiting } })
        val id = session.book("PICKUP", 60).get("_id").asString
        session.call("PUT", "orders/$id/carAcceptance")
        val inspection = Robolectric.buildActivity(CarInspectionActivity::class.java, control(session.order(), R.id.thirdActionButton)).setup()
        inspection.get().findViewById<Button>(R.id.submitButton).performClick()
        // At least three polls show the polling loop is running before the screen is left.
        session.settle { polls.get() >= 3 }

        inspection.pause().stop().destroy()
        val left = polls.get()
        // Twenty short rounds of idling and sleeping give any timer left running the chance to
        // poll again; at most one poll already in flight is allowed.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(polls.get() <= left + 1)
    }

    @Test
    fun `an accepted car whose face check has passed starts its rent from the card's tap, and the card becomes the rent card`() {
        val sent = mutableListOf<AnalyticEvent>()
        // Every Analytics event is recorded into sent, for the rent-start tap check below.
        loadKoinModules(module(override = true) {
            single<Analytics> { object : Analytics { override val name = "test"; override fun send(event: AnalyticEvent) { sent += event } } }
        })
        val id = session.book("PICKUP", 60).get("_id").asString
        session.call("PUT", "orders/$id/carAcceptance")
        // The face check is passed through the API: livenessCheck gives the session id, and
        // posting success to its action marks it passed, so the card's tap starts the rent without
        // opening the SDK.
        val check = session.call("GET", "orders/$id/livenessCheck").getAsJsonObject("data").getAsJsonObject("livenessMetadata")
        session.call("POST", "users/livenessSessions/${check.get("sessionId").asString}/action", json = """{"status":"success"}""")

        val home = startRent(session.order())
        // The rent card replaces the delivered card asynchronously once the rent has started.
        session.settle { home.rentCards().isNotEmpty() }

        assertEquals("IN_RENT", session.order().get("status").asString)
        assertEquals(1, home.rentCards().size)
        // Matched by name only, with AnalyticsEvents building the expected name.
        assertTrue(sent.any { it.name == AnalyticsEvents(ActivityHelper(app)).rentStartTapEvent().name })
    }

    @Test
    fun `an accepted car's rent starts from the card after the face check the stand-in asks for, retried once it fails, and the card becomes the rent card`() {
        val id = session.book("PICKUP", 60).get("_id").asString
        session.call("PUT", "orders/$id/carAcceptance")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = startRent(session.order())
        // No check has passed yet, so the tap opens the SDK, and the order stays DELIVERED until
        // the check passes.
        val started = awaitStarted { shadowOf(home).nextStartedActivity }
        assertEquals("DELIVERED", session.order().get("status").asString)

        // The check closed unfinished ends with an error; the failure dialog's retry opens the check again.
        Robolectric.buildActivity(SNSAppActivity::class.java, started).setup().get().close()
        // The failure dialog lives in ActiveOrdersMapFragment's child manager, and exactly one
        // such fragment must exist.
        val failed = dialog(home.supportFragmentManager.fragments.filterIsInstance<ActiveOrdersMapFragment>().single().childFragmentManager)
        // eighthActionButton is the dialog's retry, which opens the SDK again.
        failed.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
        faceCheck(awaitStarted { shadowOf(home).nextStartedActivity })
        session.settle { home.rentCards().isNotEmpty() }

        // Two liveness sessions must exist: the closed check recorded as error, then the retried
        // one as success.
        assertEquals(listOf("error", "success"), standIn.state.livenessSessions.values.map { it.get("status").asString })
        assertEquals("IN_RENT", session.order().get("status").asString)
        assertEquals(1, home.rentCards().size)
    }

    @Test
    fun `a photo taken on the concierge screen of the control menu's damages is attached to the order on submit`() {
        // firstActionButton opens ConciergeActivity, the damages screen.
        val screen = Robolectric.buildActivity(ConciergeActivity::class.java, control(session.book("PICKUP", 60), R.id.firstActionButton)).setup().get()
        val submit = screen.findViewById<View>(R.id.submitButton)
        // With no photo added yet, submit is disabled.
        assertTrue(!submit.isEnabled)

        screen.findViewById<View>(R.id.addPhotoLayout).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ConciergePhotoActivity::class.java.name, camera.intent.component!!.className)
        // The photo file is written directly and returned as the camera's result, without running
        // ConciergePhotoActivity.
        val photo = File.createTempFile("damage", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("image_path", photo.path).putExtra("comment", "Скол на бампере"))
        val photos = screen.findViewById<RecyclerView>(R.id.photosList)
        // settle waits for the adapter to take in the returned photo.
        session.settle { photos.adapter!!.itemCount == 2 }
        assertEquals(2, photos.adapter!!.itemCount) // the camera header and the photo
        assertTrue(submit.isEnabled)

        submit.performClick()
        session.settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // The submitted photo becomes the order's only attachment and carries the comment from the
        // camera's result.
        val attached = session.order().getAsJsonArray("attachments").single().asJsonObject
        assertEquals("Скол на бампере", attached.get("comment").asString)
    }

    @Test
    fun `photos taken before the concierge screen is recreated (as on a rotation) stay on it and are all attached`() {
        val controller = Robolectric.buildActivity(ConciergeActivity::class.java, control(session.book("PICKUP", 60), R.id.firstActionButton)).setup()
        // The photo count leaves out the header item; reading through controller.get() follows the
        // new instance after recreate.
        val photos = { controller.get().findViewById<RecyclerView>(R.id.photosList).adapter!!.itemCount - 1 } // less the camera header
        // taken is the index, so the count must be 1 after the first photo and 2 after the second.
        for ((taken, comment) in listOf("Скол", "Царапина").withIndex()) {
            controller.get().findViewById<View>(R.id.addPhotoLayout).performClick()
            val camera = shadowOf(controller.get()).nextStartedActivityForResult
            val photo = File.createTempFile("damage", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
            shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK,
                Intent().putExtra("image_path", photo.path).putExtra("comment", comment))
            session.settle { photos() == taken + 1 }
        }
        // Recreating as on a rotation; both photos must survive in the new instance.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, photos())

        controller.get().findViewById<View>(R.id.submitButton).performClick()
        session.settle { controller.get().isFinishing }
        // Both attachments arrive, in the order the photos were taken.
        assertEquals(listOf("Скол", "Царапина"), session.order().getAsJsonArray("attachments").map { it.asJsonObject.get("comment").asString })
    }

    @Test
    fun `the home map draws the route that the directions service gives from the driver's location to the delivered car`() {
        val drawn = mutableListOf<List<PolylineOptions>>()
        // The factory receives its LifecycleOwner as a Koin parameter and returns ReadyMap, so the
        // home map is ready at once and its routes are recorded in drawn.
        loadKoinModules(module(override = true) { factory<MapController> { (owner: LifecycleOwner) -> ReadyMap(owner, drawn) } })
        val order = session.book("PICKUP", 60)
        val home = card(order).requireActivity() as HomeActivity
        // Setting the driver's location leads the home screen to request a route to the car.
        home.viewModel.updateLocation(Location("fused").apply { latitude = 55.7601; longitude = 37.6012 })
        // Waits for a non-empty drawing; lastOrNull().orEmpty() covers both nothing drawn yet and
        // an empty list.
        session.settle { drawn.lastOrNull().orEmpty().isNotEmpty() }

        // The points of all polylines are joined in order, so the route must start at the driver
        // and end at the car.
        val route = drawn.last().flatMap { it.points }
        val car = order.getAsJsonObject("car").getAsJsonObject("coordinate")
        assertEquals(LatLng(55.7601, 37.6012), route.first())
        // Coordinates are compared within 1e-9 to allow for floating-point conversion.
        assertEquals(car.get("latitude").asDouble, route.last().latitude, 1e-9)
        assertEquals(car.get("longitude").asDouble, route.last().longitude, 1e-9)
        // The drawn polylines must equal the view model's route result as converted by
        // RouteToPolylineConverter, point for point.
        val answer = home.getViewModel<OrderViewModel> { parametersOf(home) }.getRouteResult().value
        assertEquals(RouteToPolylineConverter().convert(answer).map { it.points }, drawn.last().map { it.points })
    }

    @Test
    fun `the control menu's cancel is free or costs the stand-in's fine, and once confirmed cancels the rent`() {
        // Two cases: a start 2 × 86400 ahead, which must cancel for free, and one 60 ahead, which
        // must cost the backend's penalty.
        for ((startIn, free) in listOf(2 * 86400L to true, 60L to false)) {
            val id = session.book("PICKUP", startIn).get("_id").asString
            session.call("PUT", "orders/$id/carAcceptance")
            // The penalty is read from the backend's order, so the expected message follows the
            // backend's amount.
            val penalty = session.order().getAsJsonObject("cancellationPenalty").get("amount").asInt
            val card = card(session.order())
            menu(card).requireView().findViewById<View>(R.id.secondActionButton).performClick()
            // The confirmation is shown in the activity's fragment manager, not the card's.
            val confirm = dialog(card.requireActivity().supportFragmentManager)
            assertEquals(if (free) app.getString(R.string.cancel_rent_message_free) else app.getString(R.string.cancel_rent_message_fine, penalty), confirm.message)
            // Cross-checks the case: a free cancel must come with a zero penalty, and a paid one
            // with a non-zero penalty.
            assertEquals(free, penalty == 0)
            confirm.requireView().findViewById<View>(R.id.eighthActionButton).performClick()
            // The status is read from the order history, where the cancelled order is found by its
            // id.
            val status = { session.call("GET", "users/me/orderHistory").getAsJsonArray("data").single { it.asJsonObject.get("_id").asString == id }.asJsonObject.get("status").asString }
            session.settle { status() == "CANCELED_BY_CLIENT" }
            assertEquals("CANCELED_BY_CLIENT", status())
            // Drains the started intents, so the next round's card helper picks up the home screen
            // it opens and not an old one.
            while (shadowOf(app).nextStartedActivity != null) Unit
        }
    }
}
