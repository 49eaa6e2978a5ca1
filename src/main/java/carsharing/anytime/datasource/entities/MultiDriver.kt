/*
 * Holds a multi-driver request's agreement url and its id, which maps from "_id".
 */
package carsharing.anytime.datasource.entities

import com.google.gson.annotations.SerializedName

data class MultiDriver(
    @SerializedName("agreementUrl")
    val agreementUrl: String,
    @SerializedName("_id")
    val id: String
)
