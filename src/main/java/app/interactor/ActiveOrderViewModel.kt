package app.interactor

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ParkingZoneApi
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import carsharing.anytime.presentation.entities.ViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.belnolor.analytics.Analytics
import ru.belnolor.core.domain.ResourceManager as ResourceProvider

/**
 * Parking of the car in an active rent: the car's parking zone, starting parking in a zone or by
 * paying at a parking meter, and finishing it.
 */
class ActiveOrderViewModel(
        private val repository: ParkingZoneApi,
        private val resources: ResourceProvider,
        private val analytics: Analytics,
        private val analyticsEventFactory: AnalyticEvents
) : ViewModel() {

    private val viewState = MutableLiveData<ViewState>()
    private val message = MutableLiveData<String>()
    /**
     * True once parking has started, false once it has finished.
     */
    private val started = MutableLiveData<Boolean>()
    /**
     * The car's zone (null when it can't be had) and whether the start dialog is shown without one.
     */
    private val zone = MutableLiveData<Pair<ParkingZoneInfo?, Boolean>>()

    fun parkingViewState(): LiveData<ViewState> = viewState
    fun parkingMessage(): LiveData<String> = message
    fun parkingStarted(): LiveData<Boolean> = started
    fun parkingZone(): LiveData<Pair<ParkingZoneInfo?, Boolean>> = zone

    /**
     * Looks up the car's parking zone for the start dialog. With showWithoutZone false a zone that
     * can't be had shows nothing.
     */
    @SuppressLint("CheckResult")
    fun startParking(carId: String, showWithoutZone: Boolean = true) {
        repository.getParkingZoneInfo(carId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                        { zone.value = Pair(if (it.isSuccessful) it.body()?.data else null, showWithoutZone) },
                        { zone.value = Pair(null, showWithoutZone) }
                )
    }

    @SuppressLint("CheckResult")
    fun startParking(zoneId: String, carId: String) {
        repository.changeParkingZone(carId, zoneId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                analytics.send(analyticsEventFactory.parkingStartEvent())
                                started.value = true
                            } else {
                                message.value = resources.getString(R.string.unknown_error)
                            }
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }

    /**
     * Parking paid at a parking meter: the server runs it without a zone.
     */
    @SuppressLint("CheckResult")
    fun confirmParkomatPayment(carId: String) {
        repository.stopParking(carId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            analytics.send(analyticsEventFactory.parkingStartEvent())
                            started.value = true
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }

    @SuppressLint("CheckResult")
    fun finishParking(carId: String) {
        repository.releaseParking(carId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            analytics.send(analyticsEventFactory.parkingFinishEvent())
                            started.value = false
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }
}
