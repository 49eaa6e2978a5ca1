/*
 * Obtains the device location through Rx subjects and Play Services tasks. startTracking
 * subscribes the caller to locationSubject and makes each Unit on settingsResolvedSubject request
 * the fine-location permission. A grant runs fetchLastLocation, which publishes the cached last
 * location or, if there is none, checks location settings and starts updates. The first update
 * result stops updates and emits Unit again, so the cycle repeats and reads the now-cached
 * location. settingsResolvedSubject starts empty, so the cycle begins only after retry(), a
 * successful settings dialog reported through onActivityResult, or an update result.
 */
package carsharing.anytime.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.location.Location
import android.view.View
import androidx.fragment.app.FragmentActivity
import carsharing.anytime.R
import ru.belnolor.util.android.extensions.openAppSettings
import carsharing.anytime.ext.showSnackbar
import carsharing.anytime.ext.showSnackbarWithAction
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import io.reactivex.disposables.CompositeDisposable
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.location.LocationCallback
import io.reactivex.Observable
import runtimepermissions.PermissionRequester

/**
 * Helper class to retrieve the last know location of a device and to track location updates if the
 * last know location info is no longer valid. Uses fused location provider
 */
class LocationTrackerImpl(
        private val activity: FragmentActivity,
        private val locationClient: FusedLocationProviderClient,
        private val settingsClient: SettingsClient,
        private val settingsRequest: LocationSettingsRequest,
        private val locationRequest: LocationRequest,
        private val permissions: PermissionRequester
) : LocationTracker {

    private var anchorView: View? = null
    /**
     * Starts with no value. Each Unit restarts the permission-and-fetch cycle, and a Unit emitted
     * before startTracking is replayed to the subscription made there.
     */
    private val settingsResolvedSubject = io.reactivex.subjects.BehaviorSubject.create<Unit>()
    /**
     * Keeps the latest location, so a callback that subscribes later still receives it
     * immediately.
     */
    private val locationSubject = io.reactivex.subjects.BehaviorSubject.create<Location>()
    private val disposables = CompositeDisposable()
    private val locationSubjection: Observable<Location>
        get() = locationSubject

    /**
     * Location Callback lets us know when Google Play services has
     * finished trying to retrieve location data.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        // The location in the result is not forwarded. Stopping updates and re-emitting Unit makes
        // fetchLastLocation read it from lastLocation instead.
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null) return
            stopUpdates()
            settingsResolvedSubject.onNext(Unit)
        }
    }

    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        // Listeners registered with the activity are removed when the activity stops, so a result
        // that completes afterwards is dropped.
        locationClient.lastLocation.addOnCompleteListener(activity) { task ->
            when {
                task.isSuccessful && task.result != null -> task.result?.let {
                    locationSubject.onNext(it)
                }
                // With no cached location, the settings must satisfy settingsRequest before
                // updates are requested, and those updates end in locationCallback.
                task.isSuccessful && task.result == null ->
                    settingsClient.checkLocationSettings(settingsRequest)
                            .addOnSuccessListener(activity) {
                                locationClient.requestLocationUpdates(
                                        locationRequest,
                                        locationCallback,
                                        null
                                )
                            }
                            .addOnFailureListener(activity) { e ->
                                when ((e as ApiException).statusCode) {
                                    // Shows the system settings dialog. Its outcome returns here
                                    // only if the host activity forwards onActivityResult with
                                    // RC_CHECK_SETTINGS.
                                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                        (e as ResolvableApiException).startResolutionForResult(
                                                activity,
                                                RC_CHECK_SETTINGS
                                        )
                                    else -> {
                                        // Other settings failures end the cycle, and without an
                                        // anchorView no message is shown.
                                        anchorView?.let {
                                            it.showSnackbar(
                                                    activity.getString(R.string.wrong_location_settings)
                                            )
                                        }
                                    }
                                }
                            }
                else -> {
                    // A failed lastLocation task ends the cycle with a message, and nothing is
                    // published to locationSubject.
                    anchorView?.let {
                        it.showSnackbar(
                                activity.getString(R.string.no_location_detected)
                        )
                    }
                }
            }
        }
    }

    private fun requestLocationPermission() = with(settingsResolvedSubject) {
        // Each Unit triggers a new permission request, and flatMap merges their results.
        // startTracking adds the returned Disposable to disposables.
        flatMap { permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION) }
                .subscribe { permission ->
                    when {
                        permission.granted -> fetchLastLocation()
                        // Only a message is shown here; the flow waits for another Unit, for
                        // example from retry().
                        permission.shouldShowRequestPermissionRationale -> anchorView?.let {
                            it.showSnackbar(activity.getString(R.string.location_permission_explanation))
                        }
                        else -> anchorView?.let {
                            // Offers a button that opens the app's system settings page.
                            it.showSnackbarWithAction(activity.getString(R.string.location_permission_denied), activity.getString(R.string.btn_settings)) {
                                openAppSettings(activity)
                            }
                        }
                    }
                }
    }

    private fun stopUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * anchorView is assigned after both subscriptions, and snackbars appear only while it is
     * non-null.
     */
    override fun startTracking(anchorView: View, callback: (Location) -> Unit) {
        disposables.add(
                locationSubjection
                        .subscribe(callback)
        )
        disposables.add(requestLocationPermission())
        this.anchorView = anchorView
    }

    override fun stopTracking() {
        stopUpdates()
        // A disposed CompositeDisposable immediately disposes anything added later, so
        // startTracking on this instance afterwards has no lasting effect and a new tracker must
        // come from the factory.
        disposables.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        // Only a successful settings resolution restarts the cycle. A cancelled dialog and any
        // other request code are ignored.
        if (requestCode == RC_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            retry()
        }
    }

    override fun retry() {
        // Restarts the permission request and location fetch. When no Unit has been emitted yet,
        // this is how the cycle starts after startTracking.
        settingsResolvedSubject.onNext(Unit)
    }

    companion object {
        // Request code for resolving the location settings dialog
        private const val RC_CHECK_SETTINGS = 89
    }
}
