/*
 * Bundles a user's orders with optional user data, incoming multdriver requests and the last
 * security task; each SerializedName ties a property to its Gson JSON key.
 */
package carsharing.anytime.datasource.entities.profile

import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Only orders lacks a default, so Kotlin callers must pass it; the other three properties default
 * to null.
 */
data class UserState(

    @SerializedName("orders") val orders: List<CurrentOrderData>,

    @SerializedName("user")
    val user: UserData? = null,

    @SerializedName("incomingMultdriverRequests")
    val incomingMultdriverRequests: List<DriverInvite>? = null,

    @SerializedName("lastSecurityTask")
    val lastSecurityTask: LastSecurityTask? = null

) : Serializable
