/*
 * Retrofit endpoints for a liveness session named by its session id: one reads the session's
 * status, and the other posts an action to it.
 */
package carsharing.anytime.datasource

import carsharing.anytime.datasource.request.LivenessRequestDto
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.LivenessStatusResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import io.reactivex.Completable
import io.reactivex.Single

interface LivenessApi {

    /**
     * The status arrives wrapped in BaseResponse and is emitted once through a Single.
     */
    @GET("users/livenessSessions/{sessionId}")
    fun checkLivenessStatus(
        @Path("sessionId") sessionId: String
    ): Single<BaseResponse<LivenessStatusResponseDto>>

    /**
     * The Completable signals only success or failure, and any response body is ignored.
     */
    @POST("users/livenessSessions/{sessionId}/action")
    fun performLivenessAction(
        @Path("sessionId") sessionId: String,
        @Body requestBody: LivenessRequestDto
    ): Completable
}
