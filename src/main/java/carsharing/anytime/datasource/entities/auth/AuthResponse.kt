/*
 * Gson model of an auth reply, whose token and user data may each be absent.
 */
package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("authToken")
    val authToken: AuthTokenResponse?,

    @SerializedName("data")
    val data: AuthUserResponse?
)
