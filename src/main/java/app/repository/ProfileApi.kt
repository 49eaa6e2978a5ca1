/*
 * Profile calls against CarSharingApi: card binding options, selfie requests, rent area, bound
 * cards, transactions, user data and state, card changes, email update and logout. Most methods
 * add a bearer header read from TokenHolder.token when the method is called, and run on the io
 * scheduler. setRentAreaMoscow and logout set no scheduler, and setRentAreaMoscow sends no header.
 * Only setRentAreaMoscow turns a failed response into an error, via checkResponseUnit; the rest
 * return raw Responses.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.datasource.entities.BuyTimesResponse
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.Transactions
import carsharing.anytime.datasource.entities.profile.RentArea
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.entities.splash.SelfieRequest
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.request.RentAreaRequest
import carsharing.anytime.datasource.request.UEmail
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.DeleteCardResponse
import carsharing.anytime.datasource.response.ErrorResponse
import com.google.gson.Gson
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ProfileApi(
    private val api: CarSharingApi,
    private val gson: Gson
) {
    /**
     * Calls bindCard and returns its BuyTimesResponse data.
     */
    fun getBuyTimesList(): Single<Response<BaseResponse<BuyTimesResponse>>> =
        api.bindCard("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    fun getSelfies(): Single<Response<BaseResponse<List<SelfieRequest>>>> =
        api.getSelfieRequests("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    /**
     * Sends the enum constant's name as the rent area; success completes, and failure errors with
     * DataError.
     */
    fun setRentAreaMoscow(): io.reactivex.Completable =
        api
            .createSecurityTask(RentAreaRequest(RentArea.MOSCOW_REGION_AND_ST_PETERSBURG.name))
            .map { checkResponseUnit(it) }
            .ignoreElement()

    fun getBankCards(): Single<Response<BaseResponse<List<BankCard>>>> =
        api.getBoundCards("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    fun getTransactions(): Single<Response<BaseResponse<List<Transactions>>>> =
        api.getTransactions("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    fun getUserData(): Single<Response<BaseResponse<UserData>>> =
        api.getUser("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    fun getUserState(): Single<Response<BaseResponse<UserState>>> =
        api.getUserState("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())

    /**
     * Sends cardId to the setDefaultCard endpoint; removeCard below uses unbindCard.
     */
    fun deleteCard(cardId: String): Single<Response<DeleteCardResponse>> =
        api.setDefaultCard("Bearer ${TokenHolder.token}", cardId)
            .subscribeOn(Schedulers.io())

    fun removeCard(cardId: String): Single<Response<DeleteCardResponse>> =
        api.unbindCard("Bearer ${TokenHolder.token}", cardId)
            .subscribeOn(Schedulers.io())

    fun changeEmail(email: UEmail): Single<Response<Any>> =
        api.updateEmail("Bearer ${TokenHolder.token}", email).subscribeOn(Schedulers.io())


    fun logout(): io.reactivex.Completable {
        // The header is built at call time, so a token changed before subscription is not picked
        // up.
        val auth = "Bearer ${TokenHolder.token}"
        return api.logout(auth)
    }

    private fun checkResponseUnit(response: Response<out Any?>) {
        if (!response.isSuccessful) {
            val errorResponse = gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
            // Falls back to the HTTP status message when the body is absent or yields no error
            // message.
            throw DataError(errorResponse?.error?.message ?: response.message())
        }
    }
}
