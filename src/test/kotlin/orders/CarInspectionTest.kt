package orders

import android.Manifest
import android.content.Intent
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.liveness2.CarControlViewModel
import app.liveness2.LivenessViewModel
import app.repository.AttachmentApi
import app.repository.OpenCarApi
import app.repository.RentApi
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.presentation.delivered.carInspectionModule
import carsharing.anytime.presentation.delivered.CarInspectionActivity
import com.google.gson.JsonObject
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.belnolor.analytics.Analytics
import ru.belnolor.core.domain.ResourceManager
import ru.belnolor.core.domain.ResourceManagerImpl
import orders.StandInSession.Companion.unused

/**
 * Car inspection of a delivered order (job 48) from CarInspectionActivity, against the backend
 * stand-in: a car still to be accepted is accepted at once; an accepted one goes through the face
 * liveness check, which the KYC SDK stand-in runs.
 */
@RunWith(RobolectricTestRunner::class)
class CarInspectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var session: StandInSession

    @Before
    fun start() {
        session = StandInSession()
        val carSharing = session.carSharing
        startKoin {
            androidContext(app)
            modules(carInspectionModule, module {
                single(named("default")) { session.http }
                single { session.gson }
                single<ResourceManager> { ResourceManagerImpl(app) }
                viewModel { (activity: FragmentActivity) ->
                    LivenessViewModel(RentApi(carSharing), AttachmentApi(carSharing), get(), get { parametersOf(activity) })
                }
                viewModel {
                    CarControlViewModel(OpenCarApi(carSharing), get(), unused(Analytics::class.java), unused(AnalyticEvents::class.java))
                }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        session.stop()
    }

    private fun inspect(order: JsonObject): FragmentActivity {
        val host = Robolectric.buildActivity(
            CarInspectionActivity::class.java, CarInspectionActivity.createIntent(app, null, session.orderData(order))
        ).setup().get()
        host.findViewById<Button>(R.id.submitButton).performClick()
        return host
    }

    @Test
    fun `the delivered car flashes its lights, and a car out of the user's orders gives the error text`() {
        val carId = session.book("PICKUP", 60).getAsJsonObject("car").get("_id").asString
        val carControl = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().getViewModel<CarControlViewModel>()

        carControl.flash(carId)
        session.settle { carControl.flashLiveData.value != null }
        assertEquals(200, carControl.flashLiveData.value?.status)

        carControl.flash("car-404")
        session.settle { carControl.errorLiveData.value != null }
        assertEquals(app.getString(R.string.unknown_error), carControl.errorLiveData.value)
    }

    @Test
    fun `a car still to be accepted is accepted and the inspection closes`() {
        val order = session.book("PICKUP", 60)
        assertEquals("NEED_TO_ACCEPT", order.get("carAcceptance").asString)

        val host = inspect(order)
        session.settle { host.isFinishing }

        assertTrue(host.isFinishing)
        assertEquals("ACCEPTED", session.order().get("carAcceptance").asString)
    }

    @Test
    fun `an accepted car's inspection starts the liveness check in the KYC SDK`() {
        val id = session.book("PICKUP", 60).get("_id").asString
        session.call("PUT", "orders/$id/carAcceptance")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val host = inspect(session.order())
        var started: Intent? = null
        session.settle { shadowOf(host).nextStartedActivity?.also { started = it } != null }

        assertEquals(SNSAppActivity::class.java.name, started?.component?.className)
        assertFalse(host.isFinishing)
    }
}
