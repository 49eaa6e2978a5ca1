package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single as r_2
import io.reactivex.schedulers.Schedulers

/**
 * Order and fine calls, each authorized with TokenHolder.token read at call time.
 */
class CurrentOrdersApi(private val api: CarSharingApi) {

    fun fetchCurrentOrders(): r_2<Response<BaseResponse<List<CurrentOrderData>>>> {
        // Current orders are read from the order history endpoint.
        return api.getOrderHistory("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchFines(): r_2<Response<BaseResponse<List<Fine>>>> {
        return api.getPenalties("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun closeOrder(orderId: String): r_2<Response<Any>> {
        return api.payFine("Bearer ${TokenHolder.token}", orderId).subscribeOn(Schedulers.io())
    }
}
