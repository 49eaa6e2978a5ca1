/*
 * Contract for delivering device locations to a callback, driven by activity results and an
 * explicit retry trigger.
 */
package carsharing.anytime.location

import android.location.Location
import android.view.View

interface LocationTracker {

    fun startTracking(anchorView: View, callback: (Location) -> Unit)

    fun stopTracking()

    fun onActivityResult(requestCode: Int, resultCode: Int)

    fun retry()
}
