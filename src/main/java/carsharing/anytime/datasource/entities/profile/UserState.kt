package carsharing.anytime.datasource.entities.profile

import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import java.io.Serializable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only orders is required; the other fields default to null when not supplied.
 */
data class UserState(

    @c_2("orders") val orders: List<CurrentOrderData>,

    @c_2("user")
    val user: UserData? = null,

    @c_2("incomingMultdriverRequests")
    val incomingMultdriverRequests: List<DriverInvite>? = null,

    @c_2("lastSecurityTask")
    val lastSecurityTask: LastSecurityTask? = null

) : Serializable
