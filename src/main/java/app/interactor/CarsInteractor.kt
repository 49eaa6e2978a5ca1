package app.interactor

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.CarServiceApi
import app.repository.KeyActiveStore
import app.repository.RentApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.EndRentEstimation
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.ServiceItem
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime
import ru.belnolor.core.domain.ResourceManager as ResourceProvider

/**
 * The services of an order in rent (what can be ordered, the unlimited-mileage price) and the
 * estimate shown before the rent is ended.
 */
class CarsInteractor(
        private val serviceRepository: CarServiceApi,
        private val rentRepository: RentApi,
        private val keyActiveStore: KeyActiveStore,
        private val resources: ResourceProvider
) : ViewModel() {

    val serviceItems = MutableLiveData<List<ServiceItem>>()
    val endRentEstimation = MutableLiveData<EndRentEstimation>()
    /**
     * The unlimited-mileage start chosen and what it costs.
     */
    val paymentDetails = MutableLiveData<Pair<DateTime, PaymentDetails>>()
    private val message = MutableLiveData<String>()

    fun getCarKeyState(): LiveData<String> = message

    /**
     * Whether the car key is active on this device.
     */
    fun driveState(): Single<Boolean> = keyActiveStore.isKeyActive()

    @SuppressLint("CheckResult")
    fun refreshOrder(order: CurrentOrderData) {
        serviceRepository.getServicesData(order._id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.isSuccessful) it.body()?.data?.let { data -> serviceItems.value = data.services }
                            else message.value = resources.getString(R.string.unknown_error)
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }

    /**
     * Asks the price of unlimited mileage from start to the end of the order.
     */
    @SuppressLint("CheckResult")
    fun activateUnlimitedMileage(order: CurrentOrderData, start: DateTime) {
        val request = CarServiceOrderRequest.UnlimitedMileageOrderRequest(start, DateTime(order.schedule.end))
        serviceRepository.createServiceOrder(order._id, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            val details = it.body()?.data
                            if (it.isSuccessful && details != null) paymentDetails.value = Pair(start, details)
                            else message.value = resources.getString(R.string.unknown_error)
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }

    @SuppressLint("CheckResult")
    fun endRent(orderId: String) {
        rentRepository.fetchEndRentEstimation(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            val estimation = it.body()?.data
                            if (it.isSuccessful && estimation != null) endRentEstimation.value = estimation
                            else message.value = resources.getString(R.string.unknown_error)
                        },
                        { message.value = resources.getString(R.string.connection_error) }
                )
    }
}
