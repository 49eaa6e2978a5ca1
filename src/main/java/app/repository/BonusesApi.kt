package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.BonusesResponse
import carsharing.anytime.datasource.entities.BuyTimesResponse
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import xd.r_2

class BonusesApi(
    private val api: CarSharingApi,
) {
    /**
     * count goes to topUpBalance unchanged; no error check is made, so callers read isSuccessful.
     */
    fun getBuyTimes(count: Int): r_2<Response<BaseResponse<BuyTimesResponse>>> =
        api.topUpBalance("Bearer ${TokenHolder.getToken()}", count)
            .u(ge.a_2.b())

    fun getBonuses(): r_2<Response<BonusesResponse>> =
        api.getBonusFormula("Bearer ${TokenHolder.getToken()}")
            .u(ge.a_2.b())
}
