/*
 * Hosts the active-orders map inside a navigation drawer. createIntent packs the orders, the start
 * index and the push data into extras. onCreate hands the orders to OrderViewModel, shows the help
 * button and places ActiveOrdersMapFragment once location permission is held. Location flows from
 * onStart: last known fix, then a settings check, then continuous updates, each fix going to
 * viewModel.updateLocation; onStop removes the updates. Extension responses and profile view
 * states change the drawer's opacity, and a successful extension copies the selected order's dates
 * into GlobalCalendarData.
 */
package carsharing.anytime

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import carsharing.anytime.base.BaseNavigationActivity
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.ExtendResponse
import carsharing.anytime.presentation.concierge.HelpDialogFragment
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.presentation.finish.ActiveOrdersMapFragment
import carsharing.anytime.utils.gps.GpsStatus
import com.example.mikocalendar.utills.GlobalCalendarData
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import pub.devrel.easypermissions.AfterPermissionGranted
import timber.log.Timber
import com.google.android.gms.location.LocationSettingsRequest
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.interactor.OrderViewModel
import carsharing.anytime.R.id as ResourceIds

class HomeActivity : BaseNavigationActivity(), ActiveOrdersMapFragment.StatusListener {

    companion object {
        /**
         * NEW_TASK allows a start from a non-activity context, and CLEAR_TOP removes activities
         * above an existing instance. The orders are copied into an ArrayList so they can travel
         * as a Serializable extra. The keys must match those read in onCreate and switchFragment.
         */
        fun createIntent(
            context: Context,
            activeOrders: List<CurrentOrderData>,
            startOrderIndex: Int,
            pushAction: PushAction?,
            pushDataBundle: Bundle?
        ): Intent {
            return Intent(context, HomeActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("current_orders_data", ArrayList(activeOrders))
                .putExtra("default_order_index", startOrderIndex)
                .putExtra("push_action", pushAction)
                .putExtra("push_data_bundle", pushDataBundle)
        }
    }

    /**
     * -1 means no index was given. It is set from the extras in onCreate before switchFragment
     * passes it to the fragment.
     */
    private var defaultOrderIndex = -1
    /**
     * hasPermissions is true only when both are granted.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val locationRequest = LocationRequest().apply {
        this.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Intervals in milliseconds, as in LocationHelperModule's request: 10 s, never faster than 2 s.
        this.setInterval(10 * 1000)
        this.setFastestInterval(2 * 1000)
        // An update is delivered only after the device has moved at least 10 metres.
        this.setSmallestDisplacement(10F)
    }

    private val locationCallback: LocationCallback = object : LocationCallback() {
        // A single result can hold several fixes; all of them are forwarded in order, and a null
        // result is ignored.
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null) {
                return
            }

            for (location in locationResult.locations) {
                viewModel.updateLocation(location)
            }
        }
    }

    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, *locationPermissions)
    }

    override val statusBarType: TypeStatusBar get() {
        return TypeStatusBar.LIGHT
    }

    /**
     * parametersOf(this) passes this activity to the Koin definition; the ViewModel is created on
     * first access.
     */
    private val activeOrdersViewModel by viewModel<OrderViewModel> { parametersOf(this) }

    /**
     * Restarts location setup when GPS becomes Enabled. Re-observing with this same observer and
     * owner is accepted by LiveData, so repeated initLocationUpdates calls do not stack observers.
     */
    private val gpsStatusObserver: Observer<GpsStatus> = Observer<GpsStatus> { status ->
        if (status === GpsStatus.Enabled) {
            initLocationUpdates()
        }
    }

    override fun onStatusTextChanged(text: String) {
        findViewById<TextView>(ResourceIds.statusText).text = text
    }

    override fun onBackPressed() {
        // With a single back-stack entry, the activity finishes instead of popping to an empty
        // container. Otherwise an open drawer closes first.
        if (supportFragmentManager.backStackEntryCount == 1)
            finish()
        else {
            if (findViewById<DrawerLayout>(ResourceIds.drawerLayout).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(Gravity.START)
            } else {
                super.onBackPressed()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes into the base activity's contentFrame; every later findViewById depends
        // on it being inflated first.
        layoutInflater.inflate(R.layout.activity_main, findViewById<FrameLayout>(ResourceIds.contentFrame))


        requestLocationPermission()
        activeOrdersViewModel.getExtendResult().observe(this) {
            onExtendResponse(it)
        }
        profileViewModel.stateLiveData.observe(this) {
            applyViewState(it)
        }

        // This set comes after the observer is registered, so applyViewState runs and the drawer
        // starts at full opacity.
        profileViewModel.stateLiveData.value = ViewState.NormalState
        intent.extras?.let {
                // Orders and the help button are set up only when the intent carries the orders
                // extra.
                if ( it.getSerializable("current_orders_data")!=null){
                    defaultOrderIndex = it.getInt("default_order_index", -1)
                    val activeOrders = it.getSerializable("current_orders_data") as ArrayList<CurrentOrderData>
                    activeOrdersViewModel.setOrders(activeOrders)
                    findViewById<TextView>(ResourceIds.helpButton).visibility = View.VISIBLE
                    findViewById<TextView>(ResourceIds.helpButton).text = getString(R.string.help)
                    findViewById<TextView>(ResourceIds.helpButton).setOnClickListener {
                        val dialogFragment = HelpDialogFragment(this,profileViewModel.userLiveData.value as UserData,activeOrders)
                        dialogFragment.showOn(supportFragmentManager)
                    }
                }

            }


        // Runs after the extras are read, so the fragment receives the real defaultOrderIndex.
        switchFragment()

        findViewById<ImageView>(ResourceIds.menuButton).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.menuButton).setOnClickListener {
            if (findViewById<DrawerLayout>(ResourceIds.drawerLayout).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawers()
            } else {
                findViewById<DrawerLayout>(ResourceIds.drawerLayout).openDrawer(Gravity.START)
            }
        }
        // Each emission replaces the orders taken from the intent with the filtered list.
        profileViewModel.currentOrdersLiveData.observe(this, this::onActiveOrdersChanged)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions makes it call the methods annotated with
        // @AfterPermissionGranted(124) once all requested permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun requestLocationPermission() {
        if (!hasLocationPermission()) {
            // Request code 124 must match the @AfterPermissionGranted annotations on
            // initLocationUpdates and switchFragment.
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, 124, *locationPermissions)
                    .setRationale(getString(R.string.location_permission_rationale))
                    .setPositiveButtonText(getString(R.string.ok)).setTheme(R.style.LocationAlertDialog).build()
            )
        }
    }


    override fun onStart() {
        super.onStart()

        // Runs on every start; onStop removes the same callback.
        initLocationUpdates()
    }

    override fun onStop() {
        super.onStop()

        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
    }

    // --------------- Private ---------------
    @AfterPermissionGranted(124)
    @SuppressLint("MissingPermission")
    private fun initLocationUpdates() {
        if (!hasLocationPermission()) {
            // Without permission it returns quietly; the annotation calls it again after a grant.
            return
        }
        activeOrdersViewModel.getGpsStatus().observe(this, gpsStatusObserver)
        // lastLocation can be null when there is no cached fix. The settings check runs either
        // way.
        LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                viewModel.updateLocation(location)
            }
            checkLocationSettings()
        }

    }

    @SuppressLint("MissingPermission")
    private fun checkLocationSettings() {
        if (!hasLocationPermission()) {
            return
        }
        // Checks whether device settings meet the high-accuracy request. On success, continuous
        // updates start. On failure, onLocationError only logs, and updates begin later when the
        // GPS observer sees Enabled.
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener { locationSettingsResponse ->
            requestLocationUpdates(this, locationSettingsResponse)
        }
        task.addOnFailureListener { e -> onLocationError(e) }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(activity: HomeActivity, locationSettingsResponse: LocationSettingsResponse) {
        // A null looper makes callbacks arrive on the calling thread's looper, here the main
        // thread.
        LocationServices.getFusedLocationProviderClient(activity)
            .requestLocationUpdates(activity.locationRequest, activity.locationCallback, null)
    }

    private fun applyViewState(state: ViewState?) {
        // Loading dims the drawer to 30% opacity; Normal and Finish restore it fully; null or any
        // other state leaves it as it is.
        when (state) {
            ViewState.LoadingState -> findViewById<DrawerLayout>(ResourceIds.drawerLayout).alpha = 0.3F
            ViewState.NormalState -> findViewById<DrawerLayout>(ResourceIds.drawerLayout).alpha = 1F
            ViewState.FinishState -> findViewById<DrawerLayout>(ResourceIds.drawerLayout).alpha = 1F
            else -> {
            }
        }
    }

    private fun updateActiveBookingsCounter(activeOrders: List<CurrentOrderData>) {
        activeOrdersViewModel.setOrders(activeOrders)
    }

    /**
     * Keeps, in their original order, only orders that are DELIVERED, IN_RENT, EXTENDED or
     * CONFLICTED. For example, IN_RENT, then another status, then EXTENDED yields two orders.
     */
    private fun onActiveOrdersChanged(activeOrders: List<CurrentOrderData>) {
        val bookingOrders = ArrayList<CurrentOrderData>()
        for (order in activeOrders) {
            if (order.status in listOf(
                    STATUS_ANY.DELIVERED,
                    STATUS_ANY.IN_RENT,
                    STATUS_ANY.EXTENDED,
                    STATUS_ANY.CONFLICTED
                ))
                bookingOrders.add(order)
        }
        updateActiveBookingsCounter(bookingOrders)
    }

    private fun onLocationError(e: Exception) {
        Timber.d("Error in acquisition of location information!! Geo-data is off.")
    }


    @AfterPermissionGranted(124)
    private fun switchFragment() {
        if (hasLocationPermission()) {
            if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        ActiveOrdersMapFragment.newInstance(
                            defaultOrderIndex,
                            intent.getSerializableExtra("push_action") as PushAction?,
                            intent.getBundleExtra("push_data_bundle")
                        )
                    )
                    .commit()
            }
        } else {
            requestLocationPermission()
        }
    }

    private fun onExtendResponse(it: ExtendResponse) {

        // Opacity is restored for any response; the rest runs only for status 200 with a selected
        // order.
        findViewById<DrawerLayout>(ResourceIds.drawerLayout).alpha = 1F

        var order: CurrentOrderData? = activeOrdersViewModel.getSelectedOrder()
        if (order != null && it.status == 200) {
            GlobalCalendarData.orderId = order?._id!!
            // The schedule strings are read at fixed positions: characters 0–3 are the year, 5–6
            // the month and 8–9 the day. The month has 1 subtracted, so "12" becomes 11.
            GlobalCalendarData.startYear = Integer.parseInt(order?.schedule!!.start.substring(0, 4))
            GlobalCalendarData.startMonth = Integer.parseInt(order?.schedule!!.start.substring(5, 7)) - 1
            GlobalCalendarData.startDay = Integer.parseInt(order?.schedule!!.start.substring(8, 10))
            GlobalCalendarData.endYear = Integer.parseInt(order?.schedule!!.end.substring(0, 4))
            GlobalCalendarData.endMonth = Integer.parseInt(order?.schedule!!.end.substring(5, 7)) - 1
            GlobalCalendarData.endDay = Integer.parseInt(order?.schedule!!.end.substring(8, 10))
            holder.showMessage(this, "${it.data}")
        }

    }

}
