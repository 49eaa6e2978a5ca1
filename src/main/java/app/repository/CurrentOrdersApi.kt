/*
 * Wraps CarSharingApi calls for order history, penalties and paying a fine. Each call is
 * authorized with the current TokenHolder token and run on the IO scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class CurrentOrdersApi(private val api: CarSharingApi) {

    fun fetchCurrentOrders(): Single<Response<BaseResponse<List<CurrentOrderData>>>> {
        return api.getOrderHistory("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchFines(): Single<Response<BaseResponse<List<Fine>>>> {
        return api.getPenalties("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    /**
     * Sends orderId to payFine and returns the raw Response, whose success the caller must check.
     */
    fun closeOrder(orderId: String): Single<Response<Any>> {
        return api.payFine("Bearer ${TokenHolder.token}", orderId).subscribeOn(Schedulers.io())
    }
}
