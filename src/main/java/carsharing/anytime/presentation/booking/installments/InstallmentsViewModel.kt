/*
 * Holds the screen's request, loads the interval options from the repository on the io scheduler
 * and publishes them on the main thread through LiveData. init stores both requests and seeds
 * selectedInterval and initialInterval. loadIntervals chooses between the byData and byOrder
 * calls, and subscribe routes the result into loading, intervals or errorMessage. The activity's
 * picker writes selectedInterval, and its Confirm button reads it.
 */
package carsharing.anytime.presentation.booking.installments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.datasource.exception.DataError
import io.reactivex.disposables.Disposable
import timber.log.Timber
import app.installments.InstallmentsRepository
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class InstallmentsViewModel(
    private val application: ResourceProvider,
    private val repository: InstallmentsRepository
) : ViewModel() {

    private var installmentsData: InstallmentsData? = null
    private var extendOrderData: InstallmentsExtendOrderData? = null
    /**
     * Only one load is tracked at a time; it is disposed on a repeated loadIntervals call and in
     * onCleared.
     */
    private var disposable: Disposable? = null

    /**
     * Only init sets this snapshot; the activity compares the picked interval against it to enable
     * Confirm.
     */
    var initialInterval: Int? = null
        private set

    var selectedInterval: Int? = null
    val intervals = MutableLiveData<List<InstallmentsInterval>>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    fun loadIntervals() {
        // Drops any earlier request so that a stale response cannot overwrite a newer one.
        disposable?.dispose()
        loading.value = true
        val data = installmentsData
        val extendOrder = extendOrderData
        // Booking data is checked first, so it wins when both requests are set.
        when {
            data != null -> {
                disposable = subscribe(
                    repository.byData(
                        data
                    )
                )
            }
            extendOrder != null -> {
                disposable = subscribe(
                    repository.byOrder(
                        extendOrder.orderId,
                        extendOrder.days
                    )
                )
            }
            else -> {
                // No subscription is made here, so loading stays true and no intervals are
                // emitted.
                Timber.d("Illegal state")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun init(
        data: InstallmentsData?,
        extendOrderData: InstallmentsExtendOrderData?
    ) {
        this.extendOrderData = extendOrderData
        this.installmentsData = data
        // Falls back to the extended order's interval when the booking data has none
        selectedInterval = data?.currentInterval ?: extendOrderData?.currentInterval
        // Both fields start equal, so nothing counts as changed until the picker moves.
        initialInterval = selectedInterval
    }

    private fun subscribe(
        single: Single<List<InstallmentsInterval>>
    ): Disposable {
        return single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    loading.value = false
                    intervals.value = data
                },
                { error ->
                    loading.value = false
                    // A DataError's own message is shown as it is; any other failure becomes the
                    // generic connection_error string.
                    errorMessage.value = if (error is DataError) {
                        error.message
                    } else {
                        application.getString(R.string.connection_error)
                    }
                }
            )
    }
}
