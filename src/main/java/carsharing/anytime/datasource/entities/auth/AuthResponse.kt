package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both parts are nullable, so callers must handle a response without a token or user data.
 */
data class AuthResponse(
    @c_2("authToken")
    val authToken: AuthTokenResponse?,

    @c_2("data")
    val data: AuthUserResponse?
)
