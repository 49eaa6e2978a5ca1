/*
 * Holds two LiveData values for activities: what's new data fetched from AppInfoApi, and a
 * location that callers push in. Both are exposed only as read-only LiveData.
 */
package viewmodel

import android.annotation.SuppressLint
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.AppInfoApi
import carsharing.anytime.datasource.entities.WhatsNew
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The state every BaseActivity shares: the what's new slides and the device's last location.
 */
class ActivityViewModel(private val appInfoApi: AppInfoApi) : ViewModel() {

    private val whatsNewLiveData = MutableLiveData<WhatsNew>()
    private val locationLiveData = MutableLiveData<Location>()

    fun getWhatsNewLiveData(): LiveData<WhatsNew> = whatsNewLiveData
    fun getLocationLiveData(): LiveData<Location> = locationLiveData

    /**
     * A failed request leaves the slides as they were.
     */
    @SuppressLint("CheckResult")
    fun loadWhatsNew() {
        // The result is observed on the main thread so the value can be set directly. The slides
        // are taken only from a successful response that has a body, and then only its data field
        // is used.
        appInfoApi.fetchWhatsNew()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.body()?.takeIf { response.isSuccessful }?.let { whatsNewLiveData.value = it.data }
            }, { Timber.e(it) })
    }

    /**
     * Sets the value synchronously, so LiveData requires this to be called on the main thread.
     */
    fun updateLocation(location: Location) {
        locationLiveData.value = location
    }
}
