/*
 * Loads replacement-car calendar data for a date selection and publishes either the data or an
 * error text through LiveData. setOrderInfo must run first, because requestCarReplaceInfo reads
 * model and either packageItem or currentOrder with !!, so calling it earlier, or with both of
 * those null, throws. Whether a package was set decides which repository call is made, and it also
 * decides how adjustSelection stretches a selection. Responses are handled on the main thread, and
 * the subscriptions are held in one composite that onCleared clears.
 */
package carsharing.anytime.presentation.booking.newcalendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.CarReplaceCalendarInfo
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.PackageItem
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.BaseResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import app.repository.CarServiceApi
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import retrofit2.Response

class NewCalendarViewModel(
    private val context: ResourceProvider,
    private val repository: CarServiceApi
) : ViewModel() {

    private val disposables = CompositeDisposable()
    val errorMessage = MutableLiveData<String?>()
    val carReplaceInfo = MutableLiveData<CarReplaceCalendarInfo>()
    var model: Model? = null
        private set
    var packageItem: PackageItem? = null
        private set
    var currentOrder: CurrentOrderData? = null
        private set

    fun setOrderInfo(
        currentOrder: CurrentOrderData?,
        model: Model,
        packageItem: PackageItem?
    ) {
        this.currentOrder = currentOrder
        this.model = model
        this.packageItem = packageItem
    }

    /**
     * With a package set, the package id goes to getCarReplaceCalendar; otherwise the current
     * order's id goes to getReplacementCalendar. The selection bounds are passed through
     * unchanged.
     */
    fun requestCarReplaceInfo(selection: Selection) {
        val observable = if (packageItem != null) {
            repository.getCarReplaceCalendar(
                orderId = packageItem!!.id,
                carId = model!!._id,
                dateFrom = selection.from,
                dateTo = selection.to
            )
        } else {
            repository.getReplacementCalendar(
                orderId = currentOrder!!._id,
                carId = model!!._id,
                dateFrom = selection.from,
                dateTo = selection.to
            )
        }

        // errorMessage is written with value, which LiveData only allows on the main thread, so
        // results are moved there before the handlers run.
        disposables.add(observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onCarReplaceResponse(it) },
                { onCarReplaceError(it) }
            ))
    }

    /**
     * Clearing stops pending requests from reaching a ViewModel that is being destroyed.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * carReplaceInfo changes only when a successful body is a BaseResponse whose data is a
     * CarReplaceCalendarInfo. Any other successful body is dropped without an error message, and a
     * non-2xx status maps to unknown_error.
     */
    private fun onCarReplaceResponse(result: Response<*>) {
        if (result.isSuccessful) {
            (result.body() as? BaseResponse<*>)
                ?.data
                ?.let { it as? CarReplaceCalendarInfo }
                ?.let { carReplaceInfo.postValue(it) }
        } else {
            errorMessage.value = context.getString(R.string.unknown_error)
        }
    }

    /**
     * Every stream error maps to the same connection_error text, and the throwable is not
     * inspected.
     */
    private fun onCarReplaceError(throwable: Throwable) {
        errorMessage.value = context.getString(R.string.connection_error)
    }

    // A package with a fixed duration stretches the selection to that many days.
    fun adjustSelection(selection: Selection): Selection {
        // This is the minimum duration only when the maximum is non-null and equal to it;
        // otherwise it is 0. For example, min 3 and max 3 gives 3, min 1 and max 7 gives 0, and no
        // package gives 0.
        val replacementDays = packageItem?.let {
            val minDuration = it.schedule.duration.minimum
            val maxDuration = it.schedule.duration.maximum
            if (maxDuration != null && minDuration == maxDuration) {
                it.schedule.duration.minimum
            } else null
        } ?: 0

        // For example, from = day 10 with 3 replacement days gives to = day 13, and the caller's
        // original end date is discarded. A null start returns the selection untouched.
        return if (replacementDays > 0 && selection.from != null) {
            Selection(selection.from, DateTime(selection.from.plusDays(replacementDays)))
        } else {
            selection
        }
    }
}
