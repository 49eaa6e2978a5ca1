/*
 * Gives observers the GPS provider's on or off state, and listens for provider changes only while
 * at least one observer is active.
 */
package carsharing.anytime.utils.gps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

/**
 * The GPS provider's state; while observed it follows the providers-changed broadcast.
 */
class GpsStatusLiveData(private val context: Context) : LiveData<GpsStatus>() {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = checkGpsStatus()
    }

    override fun onActive() {
        super.onActive()
        // Reads the state right after registering, so a new observer gets a value without waiting
        // for a broadcast.
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        checkGpsStatus()
    }

    override fun onInactive() {
        super.onInactive()
        // Paired with the registration in onActive, so the receiver is held only while the data is
        // observed.
        context.unregisterReceiver(receiver)
    }

    private fun checkGpsStatus() {
        value = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) GpsStatus.Enabled else GpsStatus.Disabled
    }
}
