/*
 * Retrofit call that fetches region geometry as GeoJson.
 */
package carsharing.anytime.datasource

import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Single

interface RegionsApi {

    /**
     * The token is passed as an explicit Authorization header. A null packageTemplateId leaves the
     * query parameter out, and the Response wrapper exposes the HTTP status.
     */
    @GET("regions/{action}")
    fun getRegions(
        @Header("Authorization") token: String,
        @Path("action") action: String,
        @Query("packageTemplateId") packageTemplateId: String?
    ): Single<Response<BaseResponse<GeoJson>>>
}
