package booking

import android.location.Geocoder
import app.repository.CarRepository
import app.repository.CarServiceApi
import app.repository.DeliveryRepositoryImpl
import app.repository.GeoZoneApi
import app.repository.GeocoderAddressResolver
import app.repository.MultiDriverRepository
import app.repository.OrderApi
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.presentation.booking.map.CarsMapRepositoryImpl
import carsharing.anytime.presentation.booking.map.CarsMapViewModel
import carsharing.anytime.presentation.booking.newcalendar.NewCalendarViewModel
import carsharing.anytime.presentation.booking.packages.PackagesViewModel
import carsharing.anytime.presentation.booking.places.BookingPhase
import carsharing.anytime.presentation.booking.places.FinishBookingType
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import ru.belnolor.core.domain.ResourceManagerImpl

@RunWith(RobolectricTestRunner::class)
class BookingWizardTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resources = ResourceManagerImpl(context)
    private val backend = BookingBackend()
    private lateinit var place: PlaceViewModel
    private lateinit var map: CarsMapViewModel

    @Before
    fun setUp() {
        backend.start()
        backend.signIn("79990000011")
        place = PlaceViewModel(GeoZoneApi(backend.regions), OrderApi(backend.api), resources, MultiDriverRepository(backend.api, backend.gson, resources))
        map = CarsMapViewModel(CarsMapRepositoryImpl(CarRepository(backend.api, backend.gson), GeocoderAddressResolver(Geocoder(context)), DeliveryRepositoryImpl(backend.api)))
    }

    @After
    fun tearDown() = backend.stop()

    private val phase get() = place.bookingState.value?.phase

    @Test
    fun `the wizard goes from model to package, dates, place and contract, then asks for payment`() {
        place.setPhase(BookingPhase.MODEL)
        place.submitSchedule(null, null, null, false)
        val model = place.categories.value!!.first().manufacturers.first()
        place.selectCategoryModel(model)
        place.checkPhaseRequirements()
        assertEquals(BookingPhase.PACKAGE, phase)

        val packages = PackagesViewModel(OrderApi(backend.api), resources).apply { loadPackages(model._id) }
        shadowOf(Looper.getMainLooper()).idle()
        val pkg = packages.packages.value!!.packages.first { it.id == "pkg-day" }
        place.selectPackage(pkg)
        place.checkPhaseRequirements()
        assertEquals(BookingPhase.DATE, phase)

        // the calendar offers the free start days and prices the picked range
        val calendar = NewCalendarViewModel(resources, CarServiceApi(backend.api)).apply { setOrderInfo(null, model, pkg) }
        calendar.requestCarReplaceInfo(Selection())
        shadowOf(Looper.getMainLooper()).idle()
        val start = calendar.carReplaceInfo.value!!.calendar.start.first().from.plusDays(1)
        calendar.requestCarReplaceInfo(Selection(start, start.plusDays(3)))
        shadowOf(Looper.getMainLooper()).idle()
        val days = calendar.carReplaceInfo.value!!.payment.days
        assertEquals(3, days)
        place.applySelection(Selection(start, start.plusDays(3)), days)
        place.checkPhaseRequirements()
        assertEquals(BookingPhase.PLACE, phase)

        // a delivery address inside the zone is priced and accepted; its times lead to the contract
        place.requestZones(carId = pkg.id)
        val point = GeoPoint(55.75, 37.62)
        map.loadDeliveryInfos(model._id, pkg.id, point)
        place.applyDelivery(point to "Тверская, 1", map.findDeliveryInfo(DeliveryType.DELIVERY)!!, DeliveryType.DELIVERY, null)
        place.checkPhaseRequirements()
        assertEquals(false, place.zoneWarningEvent.value!!.getContentIfNotHandled())
        map.loadAvailableTimes(start, DeliveryType.DELIVERY, model._id)
        val time = map.availableTimes.value!!.first()
        place.setStartDate(time)
        assertEquals(BookingPhase.CONTRACT, phase)
        assertEquals(time.plusDays(3), place.sendData.end_date_format)

        assertTrue(place.contractAccepted.value!!)
        place.checkPhaseRequirements()
        assertEquals(FinishBookingType.PAYMENT, place.finishEvent.value!!.getContentIfNotHandled())
    }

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
        assertTrue(place.goBackPhase())
        assertEquals(BookingPhase.PACKAGE, phase)
        assertTrue(place.bookingState.value!!.clearBackStack)

        place.submitSchedule(null, null, null, false)
        place.selectModelById(place.categories.value!!.first().manufacturers.first()._id)
        place.setPhase(BookingPhase.PACKAGE)
        place.goBackPhase()
        assertEquals(BookingPhase.PICKUP_NOW, phase)
    }
}
