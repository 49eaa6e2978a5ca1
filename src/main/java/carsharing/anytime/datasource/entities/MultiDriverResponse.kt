/*
 * Wraps the multi-driver request found under the "multidriverRequest" key.
 */
package carsharing.anytime.datasource.entities

import com.google.gson.annotations.SerializedName

data class MultiDriverResponse(
    @SerializedName("multidriverRequest")
    val multidriverRequest: MultiDriver
)
