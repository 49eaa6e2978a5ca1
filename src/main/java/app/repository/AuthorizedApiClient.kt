/*
 * Groups authorized CarSharingApi calls for orders, documents, user data and state, attachments
 * and feedback. Each method builds a "Bearer" header from TokenHolder.token at call time and
 * forwards its arguments unchanged. It returns the Retrofit Single with
 * subscribeOn(Schedulers.io()), so the request runs on the IO pool and the caller picks the thread
 * results are observed on. Results come wrapped in Response, so the caller must check isSuccessful
 * for HTTP failures rather than expecting them as Single errors.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.FeedbackMessage
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.request.AttachmentsRequest
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.OrderDocumentsResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class AuthorizedApiClient(private val api: CarSharingApi) {

    /**
     * Sends orderId to the cancelByClient endpoint, and the response body is left untyped as Any.
     */
    fun fetchOrderInfo(orderId: String): Single<Response<Any>> {
        return api.cancelByClient("Bearer ${TokenHolder.token}", orderId).subscribeOn(Schedulers.io())
    }

    fun fetchRules(): Single<Response<BaseResponse<List<Rule>>>> {
        return api.getDocuments("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchOrderDocuments(orderId: String): Single<Response<BaseResponse<OrderDocumentsResponse>>> {
        return api.getOrderDocuments("Bearer ${TokenHolder.token}", orderId).subscribeOn(Schedulers.io())
    }

    fun fetchUserData(): Single<Response<BaseResponse<UserData>>> {
        return api.getUser("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchUserState(): Single<Response<BaseResponse<UserState>>> {
        return api.getUserState("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    /**
     * The AttachmentsRequest is passed to attachFiles as given, together with the order id it
     * belongs to.
     */
    fun uploadAttachments(orderId: String, attachments: AttachmentsRequest): Single<Response<Any>> {
        return api.attachFiles("Bearer ${TokenHolder.token}", orderId, attachments).subscribeOn(Schedulers.io())
    }

    fun sendFeedback(feedback: FeedbackMessage): Single<Response<Any>> {
        return api.sendFeedback("Bearer ${TokenHolder.token}", feedback).subscribeOn(Schedulers.io())
    }

    /**
     * Passes the BusinessType to updateUser and yields the user data returned by that call.
     */
    fun fetchUserDataByType(type: BusinessType): Single<Response<BaseResponse<UserData>>> {
        return api.updateUser("Bearer ${TokenHolder.token}", type).subscribeOn(Schedulers.io())
    }
}
