/*
 * Gson model carrying the user's status string from the auth reply.
 */
package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName

data class AuthUserResponse(

    @SerializedName("status")
    val status: String
)
