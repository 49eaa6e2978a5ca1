/*
 * Loads replacement timings and unlimited-mileage availability from CarServiceApi and publishes
 * each result through its own LiveData. Failures go to errorMessage as a text string. Results are
 * observed on the main thread, and each subscription is kept in a CompositeDisposable that is
 * cleared when the view model is cleared. Calls are independent, and a new request does not
 * dispose an earlier one.
 */
package carsharing.anytime.presentation.booking.replacecar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import app.repository.CarServiceApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.CarReplaceTimings
import carsharing.anytime.datasource.entities.FromTo
import carsharing.anytime.datasource.entities.UnlimitedMileageExists
import carsharing.anytime.datasource.response.BaseResponse
import org.joda.time.DateTime
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ReplaceCarViewModel(
    private val resourceProvider: ResourceProvider,
    private val carServiceApi: CarServiceApi
) : ViewModel() {

    val timingsLiveData = MutableLiveData<CarReplaceTimings>()
    /**
     * Holds a user-facing text: unknown_error for a non-successful HTTP response, and
     * connection_error when the request throws.
     */
    val errorMessage = MutableLiveData<String>()
    val unlimitedMileageLiveData = MutableLiveData<UnlimitedMileageExists>()

    private val disposables = CompositeDisposable()

    fun loadTimings(orderId: String, time: DateTime) {
        disposables.add(carServiceApi.getReplacementTimings(orderId, time)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onTimingsLoaded(it) }, { onTimingsError(it) }))
    }

    fun loadUnlimitedMileage(orderId: String, modelId: String, rentalPeriod: FromTo) {
        disposables.add(carServiceApi.getUnlimitedMileageExists(orderId, modelId, rentalPeriod.from, rentalPeriod.to)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onMileageLoaded(it) }, { onMileageError(it) }))
    }

    private fun onTimingsLoaded(response: Response<BaseResponse<CarReplaceTimings>>) {
        if (response.isSuccessful) {
            // A successful response with no body or no data posts nothing, so observers receive
            // neither data nor an error.
            response.body()?.data?.let { timingsLiveData.postValue(it) }
        } else {
            // These callbacks run on the main thread, so value is set directly here, while
            // successful data goes through postValue.
            errorMessage.value = resourceProvider.getString(R.string.unknown_error)
        }
    }

    /**
     * The Throwable's details are not used; any failure maps to the connection message.
     */
    private fun onTimingsError(error: Throwable) {
        errorMessage.value = resourceProvider.getString(R.string.connection_error)
    }

    private fun onMileageLoaded(response: Response<BaseResponse<UnlimitedMileageExists>>) {
        if (response.isSuccessful) {
            // Same handling as timings: data is posted only when both the body and its data are
            // present.
            response.body()?.data?.let { unlimitedMileageLiveData.postValue(it) }
        } else {
            errorMessage.value = resourceProvider.getString(R.string.unknown_error)
        }
    }

    private fun onMileageError(error: Throwable) {
        errorMessage.value = resourceProvider.getString(R.string.connection_error)
    }

    override fun onCleared() {
        // Clearing disposes the pending requests, so their callbacks no longer run once the screen
        // is gone.
        disposables.clear()
        super.onCleared()
    }
}
