/*
 * Runs the park and change-parking requests on the io scheduler and turns their outcome into three
 * LiveData values the screen observes: view state, error message and success. Both public calls go
 * through execute, and the only difference is whether a successful response sends the
 * parking-start analytics event. Subscriptions are kept in a composite that is cleared when the
 * view model is cleared.
 */
package carsharing.anytime.presentation.parking

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ParkingZoneApi
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.presentation.entities.ViewState
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ru.belnolor.analytics.Analytics

class ParkingLotViewModel(
    private val repository: ParkingZoneApi,
    private val resources: ResourceProvider,
    private val analytics: Analytics,
    private val eventsProvider: AnalyticEvents,
) : ViewModel() {

    val viewState = MutableLiveData<ViewState>()
    val errorMessage = MutableLiveData<String>()
    /**
     * This carries no data. Each emission means one request came back successful.
     */
    val success = MutableLiveData<Unit>()

    private val disposables = CompositeDisposable()

    @SuppressLint("CheckResult")
    fun parkCar(carId: String, selectedZone: String) {
        execute(repository.postParkingZone(carId, selectedZone), true)
    }

    @SuppressLint("CheckResult")
    fun changeParkingCar(carId: String, selectedZone: String) {
        execute(repository.changeParkingZone(carId, selectedZone), false)
    }

    // sendEvent: report the analytics event when the request succeeds
    @SuppressLint("CheckResult")
    private fun execute(single: Single<Response<Unit>>, sendEvent: Boolean) {
        // LoadingState is set when the request is subscribed. doFinally sets FinishState after
        // either success or error. Because the callbacks follow observeOn, the LiveData updates
        // happen on the main thread.
        disposables.add(single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> showLoading(disposable) }
            .doFinally(::hideLoading)
            .subscribe(
                { onResponse(sendEvent, it) },
                { onError(it) }
            ))
    }

    private fun showLoading(disposable: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun hideLoading() {
        viewState.value = ViewState.FinishState
    }

    /**
     * A non-successful response is not treated as an error of the stream. Instead, its error body
     * is parsed as ErrorResponse JSON. If the body or its error message is missing, null is posted
     * to errorMessage.
     */
    private fun onResponse(sendEvent: Boolean, response: Response<Unit>) {
        if (response.isSuccessful) {
            if (sendEvent) {
                analytics.send(eventsProvider.parkingStartEvent())
            }
            success.value = Unit
        } else {
            errorMessage.value = Gson()
                .fromJson(response.errorBody()?.string(), ErrorResponse::class.java)?.error?.message
        }
    }

    /**
     * Any failure of the request itself shows the generic connection error string, and the
     * throwable's details are dropped.
     */
    private fun onError(error: Throwable) {
        errorMessage.value = resources.getString(R.string.connection_error)
    }

    override fun onCleared() {
        // Clearing disposes requests that are still running, so their callbacks no longer update
        // LiveData after the screen is gone.
        disposables.clear()
        super.onCleared()
    }
}
