/*
 * Fetches top-up options for a count and the bonus formula. Each call carries a bearer header
 * built from TokenHolder.token when the method is called, and runs on the io scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.BonusesResponse
import carsharing.anytime.datasource.entities.BuyTimesResponse
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class BonusesApi(
    private val api: CarSharingApi,
) {
    fun getBuyTimes(count: Int): Single<Response<BaseResponse<BuyTimesResponse>>> =
        api.topUpBalance("Bearer ${TokenHolder.token}", count)
            .subscribeOn(Schedulers.io())

    fun getBonuses(): Single<Response<BonusesResponse>> =
        api.getBonusFormula("Bearer ${TokenHolder.token}")
            .subscribeOn(Schedulers.io())
}
