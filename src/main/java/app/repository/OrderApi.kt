/*
 * Builds the order calls of CarSharingApi: price estimates for new, replaced, extended and
 * address-changed orders, the matching commit calls, and lookups of car categories and packages.
 * Each method adds a bearer header from TokenHolder.token, read when the method is called rather
 * than on subscription, and moves the request to the io scheduler. Responses are returned raw, so
 * callers check success and parse error bodies themselves.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.CarModelCategory
import carsharing.anytime.datasource.entities.NewSchedule
import carsharing.anytime.datasource.entities.PackagesResponse
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.request.ChangeAddressRequest
import carsharing.anytime.datasource.request.ExtendRequest
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.GetExtResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class OrderApi(
    private val api: CarSharingApi,
) {
    /**
     * Estimates payment for replacing order orderId via estimateReplace; createOrder below commits
     * the same kind of request through replaceOrder.
     */
    fun payForOrder(
            orderId: String,
            orderRequest: OrderRequest,
    ): Single<Response<BaseResponse<PaymentDetails>>> =
            api
                .estimateReplace(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * Estimates a new order via estimateNewOrder; startOrder commits it through createOrder.
     */
    fun createPayment(
            orderRequest: OrderRequest,
    ): Single<Response<BaseResponse<PaymentDetails>>> =
            api
                .estimateNewOrder(
                        "Bearer ${TokenHolder.token}",
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * Estimates an extension of orderId via estimateExtend; getExtension sends the same
     * ExtendRequest to extendOrder.
     */
    fun payForExtension(
            orderId: String,
            orderRequest: ExtendRequest,
    ): Single<Response<BaseResponse<PaymentDetails>>> =
            api
                .estimateExtend(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * Calls extendOrder and returns GetExtResponse rather than a BaseResponse wrapper.
     */
    fun getExtension(
            orderId: String,
            orderRequest: ExtendRequest,
    ): Single<Response<GetExtResponse>> =
            api
                .extendOrder(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * The schedule is sent as the request body to getCarCategories.
     */
    fun getCarModelCategories(
            schedule: NewSchedule,
    ): Single<Response<BaseResponse<List<CarModelCategory>>>> =
            api
                .getCarCategories(
                        "Bearer ${TokenHolder.token}",
                        schedule,
                )
                .subscribeOn(Schedulers.io())

    fun getPackages(
            exampleOrder: String,
    ): Single<Response<BaseResponse<PackagesResponse>>> =
            api.getPackages(
                            "Bearer ${TokenHolder.token}",
                            exampleOrder,
                    )
                    .subscribeOn(Schedulers.io())

    /**
     * Calls api.createOrder with no order id; the server's reply is untyped Any.
     */
    fun startOrder(
            orderRequest: OrderRequest,
    ): Single<Response<Any>> =
            api
                .createOrder(
                        "Bearer ${TokenHolder.token}",
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * Commits an address change for orderId; payForAddressChange estimates the same request
     * through estimateChangeAddress.
     */
    fun changeAddress(
            orderId: String,
            orderRequest: ChangeAddressRequest,
    ): Single<Response<Any>> =
            api
                .changeAddress(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    fun payForAddressChange(
            orderId: String,
            orderRequest: ChangeAddressRequest,
    ): Single<Response<BaseResponse<PaymentDetails>>> =
            api
                .estimateChangeAddress(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())

    /**
     * Calls api.replaceOrder for an existing orderId; api.createOrder is reached through
     * startOrder instead.
     */
    fun createOrder(
            orderId: String,
            orderRequest: OrderRequest,
    ): Single<Response<Any>> =
            api
                .replaceOrder(
                        "Bearer ${TokenHolder.token}",
                        orderId,
                        orderRequest,
                )
                .subscribeOn(Schedulers.io())
}
