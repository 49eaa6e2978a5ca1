package carsharing.anytime.datasource.entities.auth

import com.google.gson.annotations.SerializedName as c_2

/**
 * status stays a raw String; no fixed set of values is enforced here.
 */
data class AuthUserResponse(

    @c_2("status")
    val status: String
)
