/*
 * Gson maps start_location and end_location onto start and end, alongside the step's distance.
 */
package carsharing.anytime.datasource.entities

import com.google.gson.annotations.SerializedName

data class Step(
    @SerializedName("start_location")
    val start: LatLngStep,
    @SerializedName("end_location")
    val end: LatLngStep,
    val distance: Distance
)
