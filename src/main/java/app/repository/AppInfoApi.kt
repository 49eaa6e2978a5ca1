/*
 * Wraps three read-only CarSharingApi calls, for documents, manufacturers and what's-new content.
 * Each call is sent with a bearer token header and subscribed on the IO scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.WhatsNew
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class AppInfoApi(private val api: CarSharingApi) {

    /**
     * The token is read from TokenHolder when this method is called, not when the Single is
     * subscribed, so it must already be set.
     */
    fun fetchRules(): Single<Response<BaseResponse<List<Rule>>>> {
        return api.getDocuments("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchModels(): Single<Response<BaseResponse<List<Model>>>> {
        return api.getManufacturers("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }

    fun fetchWhatsNew(): Single<Response<BaseResponse<WhatsNew>>> {
        return api.getWhatsNew("Bearer ${TokenHolder.token}").subscribeOn(Schedulers.io())
    }
}
