/*
 * Registers Koin factories that build a LocationTracker for a given activity. A high-accuracy
 * LocationRequest feeds a LocationSettingsRequest, and the fused location client, settings client
 * and PermissionRequester are created from the activity passed as a parameter. Every definition is
 * a factory, so each resolution builds fresh objects and nothing is shared between trackers.
 */
package carsharing.anytime.location

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationServices
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import runtimepermissions.PermissionRequester

val locationHelperModule: Module = module {
    factory {
        LocationSettingsRequest.Builder()
                .addLocationRequest(get())
                .build()
    }

    factory {
        LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Intervals are in milliseconds: updates are wanted every 10000 ms (10 * 1000) but may
            // arrive as often as every 2000 ms.
            interval = 10 * 1000
            fastestInterval = 2 * 1000
        }
    }

    factory { (activity: Activity) ->
        LocationServices.getFusedLocationProviderClient(activity)
    }

    factory { (activity: Activity) ->
        LocationServices.getSettingsClient(activity)
    }

    factory { (activity: FragmentActivity) ->
        PermissionRequester(activity)
    }

    // Arguments are resolved by type in constructor order, and only the activity-bound ones are
    // given the activity as a parameter.
    factory<LocationTracker> { (activity: FragmentActivity) ->
        LocationTrackerImpl(
                activity,
                get { parametersOf(activity) },
                get { parametersOf(activity) },
                get(),
                get(),
                get { parametersOf(activity) }
        )
    }
}
