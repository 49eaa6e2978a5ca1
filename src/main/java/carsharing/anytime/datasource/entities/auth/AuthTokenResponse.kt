package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName as c_2

/**
 * accessToken is non-null here, while the token object itself is optional in AuthResponse.
 */
data class AuthTokenResponse(

    @c_2("accessToken")
    val accessToken: String
)
