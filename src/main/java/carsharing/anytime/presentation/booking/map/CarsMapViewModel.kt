/*
 * Holds the state of the car map booking screen and fills it from CarsMapRepository. Each load
 * runs the repository call on the io scheduler and delivers on the Android main thread. It sets
 * viewState to loading on subscribe and back to normal when the call ends. It then writes either
 * the result into its LiveData or the error message into errorMessage. selectedCar is plain state:
 * it is set from the loaded cars when a car address is requested, and the screen clears it.
 */
package carsharing.anytime.presentation.booking.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.presentation.entities.ViewState
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import io.reactivex.android.schedulers.AndroidSchedulers

class CarsMapViewModel(private val repository: CarsMapRepository) : ViewModel() {

    /**
     * Receives every resolved address paired with the queried point, whichever AddressType asked
     * for it.
     */
    val addressData = MutableLiveData<Pair<GeoPoint, String>>()
    val deliveryAddress = MutableLiveData<String>()
    val carAddress = MutableLiveData<Pair<GeoPoint, String>>()
    val cars = MutableLiveData<List<Car>>()
    val deliveryInfos = MutableLiveData<List<DeliveryInfo>>()
    val errorMessage = MutableLiveData<String>()
    val viewState = MutableLiveData<ViewState>()
    val availableTimes = MutableLiveData<List<DateTime>>()
    var selectedCar: Car? = null

    /**
     * Returns the first loaded option with the given type, or null when none matches or
     * deliveryInfos has not been loaded yet.
     */
    fun findDeliveryInfo(type: DeliveryType) = deliveryInfos.value?.find { it.deliveryType == type }

    fun loadCars(carModel: String, startTime: DateTime, endTime: DateTime) {
        // doFinally also runs after an error, so a failed request never leaves the screen in
        // LoadingState.
        repository.loadCars(carModel, startTime, endTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                cars.value = it
            },{
                errorMessage.value = it.message
            })
    }

    fun loadDeliveryInfos(departureCityId: String,
                          arrivalCityId: String, startPoint: GeoPoint) {

        repository.loadDeliveryInfos(
            departureCityId,
            arrivalCityId,
            startPoint.longitude,
            startPoint.latitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                deliveryInfos.value = it
            }, {
                errorMessage.value = it.message
            })
    }

    fun loadAvailableTimes(dateTime: DateTime,
                           deliveryType: DeliveryType,
                           carId: String) {

        repository.loadAvailableTimes(
            dateTime,
            deliveryType,
            carId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                availableTimes.value = it
            }, {
                errorMessage.value = it.message
            })
    }

    fun selectNearestCar(position: GeoPoint) {
        // Matches only a car whose coordinate equals the point exactly, so the point must be a
        // car's own position. When no car matches, or cars is not loaded, the early return keeps
        // the earlier selection instead of setting null.
        selectedCar = cars.value?.find {
            it.coordinate.latitude == position.latitude &&
                    it.coordinate.longitude == position.longitude
        }?: return
    }

    fun clearSelectedCar() {
        selectedCar = null
    }

    fun loadAddress(position: GeoPoint, addressType: AddressType) {

        // Selection happens synchronously before the request, so selectedCar is already updated
        // when carAddress later fires.
        if (addressType == AddressType.CAR_ADDRESS) {
            selectNearestCar(position)
        }

        repository.loadAddress(position.latitude, position.longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                when (addressType) {
                    // Delivery addresses are stored as text only, while car addresses keep the
                    // point they belong to.
                    AddressType.DELIVERTY_ADDRESS -> deliveryAddress.value = it
                    AddressType.CAR_ADDRESS -> carAddress.value = Pair(position, it)
                }
                // Set after the type-specific field, so observers of addressData see that field
                // already updated.
                addressData.value = Pair(position, it)
            }, {
                errorMessage.value = it.message
            })
    }

    enum class AddressType {
        DELIVERTY_ADDRESS,
        CAR_ADDRESS
    }

}
