package carsharing.anytime.datasource.entities.auth

import l8.c_2

/**
 * accessToken is non-null here, while the token object itself is optional in AuthResponse.
 */
data class AuthTokenResponse(

    @c_2("accessToken")
    val accessToken: String
)
