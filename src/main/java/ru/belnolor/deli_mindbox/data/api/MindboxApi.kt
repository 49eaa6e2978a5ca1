/*
 * Retrofit interface for the Mindbox push endpoints and for Azure Notification Hubs installations.
 * Each call returns an RxJava Completable or Single, so nothing runs until it is subscribed.
 * getInstallationInfo returns the installation ID, hub name and connection string that
 * registerToken's path and header values can be built from.
 */
package ru.belnolor.deli_mindbox.data.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import ru.belnolor.deli_mindbox.data.dto.AzureNotificationHubConnectionDto
import ru.belnolor.deli_mindbox.data.dto.ClickInfoBody
import ru.belnolor.deli_mindbox.data.dto.RegisterAppBody
import ru.belnolor.deli_mindbox.data.dto.RegisterTokenBody

import io.reactivex.Completable
import io.reactivex.Single

internal interface MindboxApi {

    /**
     * Both headers have default values, so callers normally pass only the body and query values;
     * the deviceUUID query is filled from the parameter named transactionId.
     */
    @POST("/v3/operations/async")
    fun registerApp(
        @Header("Authorization") authorization: String = """Mindbox secretKey="YOUR_MINDBOX_SECRET_KEY"""",
        @Header("X-Customer-IP") ip: String = "192.168.0.1",
        @Body body: RegisterAppBody,
        @Query("endpointId") endpointId: String,
        @Query("operation") operation: String,
        @Query("deviceUUID") transactionId: String
    ):  Completable

    /**
     * The response fields are all nullable, so callers must check them before building a hub
     * request.
     */
    @POST("/v3/mobile-push/register")
    fun getInstallationInfo(
        @Query("endpointId") endpointId: String
    ):  Single<AzureNotificationHubConnectionDto>

    @POST("/v3/mobile-push/click")
    fun sendClickInfo(
        @Query("endpointId") endpointId: String,
        @Body body: ClickInfoBody
    ): Completable

    /**
     * Fixed headers sent only on the hub call.
     */
    @Headers(
        "Content-Type: application/json",
        "x-ms-version: 2015-01"
    )
    /**
     * The absolute URL overrides the Retrofit base URL. The path values fill the host and the
     * path, and Authorization has no default, so every call must supply it.
     */
    @PUT("https://{namespace}.servicebus.windows.net/{notificationHub}/installations/{id}?api-version=2015-01")
    fun registerToken(
        @Path("namespace") nameSpace: String,
        @Path("notificationHub") hubName: String,
        @Path("id") installationId: String,
        @Body body: RegisterTokenBody,
        @Header("Authorization") authorization: String
    ): Completable
}
