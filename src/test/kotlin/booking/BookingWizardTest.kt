/*
 * Checks PlaceViewModel's phase rules without any screen. The view model is built on the APIs that
 * BookingBackend takes from Koin, and Rx runs in place, so each LiveData value is set when its
 * call returns. One test checks that MODEL, PACKAGE and PLACE do not advance without a valid
 * choice. The other checks where goBackPhase lands.
 */
package booking

import app.repository.GeoZoneApi
import app.repository.MultiDriverRepository
import app.repository.OrderApi
import carsharing.anytime.presentation.booking.places.BookingPhase
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.belnolor.core.domain.ResourceManagerImpl

@RunWith(RobolectricTestRunner::class)
class BookingWizardTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resources = ResourceManagerImpl(context)
    /**
     * start() must run before its APIs are read, and stop() clears the Rx scheduler hooks after
     * each test.
     */
    private val backend = BookingBackend()
    private lateinit var place: PlaceViewModel

    @Before
    fun setUp() {
        backend.start()
        backend.signIn("79990000011")
        place = PlaceViewModel(GeoZoneApi(backend.regions), OrderApi(backend.api), resources, MultiDriverRepository(backend.api, backend.gson, resources))
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * The current phase, or null while no state has been posted.
     */
    private val phase get() = place.bookingState.value?.phase

    @Test
    fun `a phase does not move on without its choice, and a place outside the zone is refused`() {
        place.setPhase(BookingPhase.MODEL)
        place.checkPhaseRequirements()
        assertEquals(BookingPhase.MODEL, phase)
        assertEquals("Автомобиль не выбран", place.errorMessage.value)

        place.setPhase(BookingPhase.PACKAGE)
        place.checkPhaseRequirements()
        assertEquals(BookingPhase.PACKAGE, phase)
        assertEquals("Пакет не выбран", place.errorMessage.value)

        place.setPhase(BookingPhase.PLACE)
        // Zones are requested before the check, which judges the point against them; this point is
        // refused with the zone warning and the phase stays PLACE.
        place.requestZones(carId = null)
        place.sendData.latitude = 59.93
        place.sendData.longitude = 30.31
        place.checkPhaseRequirements()
        assertEquals(true, place.zoneWarningEvent.value!!.getContentIfNotHandled())
        assertEquals(context.getString(carsharing.anytime.R.string.delivery_in_moscow_zone_warning), place.errorMessage.value)
        assertEquals(BookingPhase.PLACE, phase)
    }

    @Test
    fun `going back from the dates returns to the package, and from a map-chosen package to pick-up now`() {
        place.setPhase(BookingPhase.DATE)
        // Going back from DATE returns true, lands on PACKAGE and sets clearBackStack on the
        // state.
        assertTrue(place.goBackPhase())
        assertEquals(BookingPhase.PACKAGE, phase)
        assertTrue(place.bookingState.value!!.clearBackStack)

        place.submitSchedule(null, null, null, false)
        // The schedule is submitted with nulls and false, then the first model of the first
        // category is chosen; from PACKAGE, back then leads to PICKUP_NOW.
        place.selectModelById(place.categories.value!!.first().manufacturers.first()._id)
        place.setPhase(BookingPhase.PACKAGE)
        place.goBackPhase()
        assertEquals(BookingPhase.PICKUP_NOW, phase)
    }
}
