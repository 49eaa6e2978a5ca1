/*
 * Tests the rental-zone screen and the pick-up-now view model, with a signed-in StandInSession
 * before each test. The zone tests go through ZoneActivity's permission request, then wait until
 * ZoneViewModel posts either GeoJSON or an error before checking the fragment, the progress view
 * and the toast. The pick-up test calls PickupNowViewModel directly and reads the same car list
 * from the backend with a plain OkHttpClient. It then compares manufacturer ids and coordinates as
 * sets. ShadowBitmapDescriptorFactory and the instrumented maps model package let marker icons be
 * created without the maps module.
 */
package map

import orders.StandInSession
import auth.awaitMain
import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import carsharing.anytime.R
import carsharing.anytime.standIn
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.presentation.booking.pickup_now.PickupNowViewModel
import carsharing.anytime.presentation.zone_area.ZoneActivity
import carsharing.anytime.presentation.zone_area.ZoneMapFragment
import carsharing.anytime.presentation.zone_area.ZoneViewModel
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job 24 (rental-zone map) from ZoneActivity's intent and job 33 (pick up a car now) through its
 * view model (its cars load once the map is ready), against TestApp's backend stand-in and the
 * app's Koin. Google Play services is absent here, so the maps never become ready: the screens run
 * without them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBitmapDescriptorFactory::class], instrumentedPackages = ["com.google.android.gms.maps.model"])
class MapScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The seeded driver signed in (the session sets TokenHolder's token). */
    @Before
    fun signIn() {
        StandInSession()
    }

    @Test
    fun zoneScreenOpensTheMapOnceLocationIsGrantedAndLoadsTheZones() {
        val activity = Robolectric.buildActivity(ZoneActivity::class.java, ZoneActivity.createIntent(app)).setup().get()

        // Without the location permission it asks for it (code 124) and shows no map yet.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(124, request.requestCode)
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.container))

        // Robolectric shows no permission dialog, so the grant is recorded first and the result is
        // then delivered by hand.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Every requested permission is reported as granted, which lets the activity add its map
        // fragment to container.
        activity.onRequestPermissionsResult(124, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Runs the posted work so the fragment transaction and the zone request start.
        shadowOf(Looper.getMainLooper()).idle()

        val viewModel = activity.getViewModel<ZoneViewModel>()
        // Waiting on either value keeps a failed load from hanging the test; the asserts below
        // tell which one came back.
        awaitMain { viewModel.geoJson.value != null || viewModel.errorMessage.value != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ZoneMapFragment)
        assertNull(viewModel.errorMessage.value)
        assertTrue(viewModel.geoJson.value!!.json!!.contains("Moscow"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.zoneProgress).visibility)
    }

    @Test
    fun zoneTheBackendDoesNotKnowIsReportedOnTheScreen() {
        // Deleting rentZone from the backend's seeded zones leaves the screen asking for a zone
        // the backend no longer has; location is granted up front, so no request is made.
        standIn.state.data.getAsJsonObject("zones").remove("rentZone")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = ZoneActivity.createIntent(app).putExtra("extra_product_variant", "finish")
        val activity = Robolectric.buildActivity(ZoneActivity::class.java, intent).setup().get()

        val viewModel = activity.getViewModel<ZoneViewModel>()
        awaitMain { viewModel.errorMessage.value != null }
        shadowOf(Looper.getMainLooper()).idle()

        // The failure reaches the user as a toast with the generic error text, and no GeoJSON is
        // posted.
        assertEquals("Неизвестная ошибка", ShadowToast.getTextOfLatestToast())
        assertNull(viewModel.geoJson.value)
    }

    @Test
    fun pickupNowMarksEveryCarTheBackendOffersAndSelectingOneGivesItsModel() {
        // Used without any screen: loadCars is called directly instead of waiting for a map.
        val viewModel = get<PickupNowViewModel>(PickupNowViewModel::class.java)

        viewModel.loadCars()
        // loadCars sets the camera to a fixed default point before the cars arrive;
        // getContentIfNotHandled consumes that one-shot event.
        assertEquals(GeoPoint(55.757019, 37.620775), viewModel.cameraState.value!!.getContentIfNotHandled()!!.location)
        awaitMain { viewModel.markers.value != null || viewModel.errors.value != null }

        assertNull(viewModel.errors.value)
        val markers = viewModel.markers.value!!.getContentIfNotHandled()!!
        // The expected cars come from the backend's pickup endpoint, read with a bare OkHttpClient
        // outside the app's wiring.
        val offered = OkHttpClient().newCall(Request.Builder().url(standIn.baseUrl + "/api/v2/manufacturers/cars/pickup").build())
            .execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
            .getAsJsonObject("data").getAsJsonArray("manufacturers").flatMap { m ->
                m.asJsonObject.getAsJsonArray("cars").map { car ->
                    val at = car.asJsonObject.getAsJsonObject("coordinate")
                    // Each car becomes (manufacturer _id, latitude, longitude), the same shape
                    // that is built from each marker below.
                    Triple(m.asJsonObject.get("_id").asString, at.get("latitude").asDouble, at.get("longitude").asDouble)
                }
            }
        assertTrue(offered.isNotEmpty())
        // Compared as sets, so marker order does not matter and cars at the same point collapse
        // into one entry.
        assertEquals(offered.toSet(), markers.map {
            Triple(it.manufactureId, it.markerOptions.position.latitude, it.markerOptions.position.longitude)
        }.toSet())

        // Selecting a marker posts its manufactureId as a one-shot event.
        viewModel.selectCar(markers.last())
        assertEquals(markers.last().manufactureId, viewModel.selectedCar.value!!.getContentIfNotHandled())
    }
}
