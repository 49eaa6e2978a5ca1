/*
 * Gson model holding the access token read from the accessToken field.
 */
package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName

data class AuthTokenResponse(

    @SerializedName("accessToken")
    val accessToken: String
)
