/*
 * Describes one package through title strings, a duration schedule and a features object, none
 * nullable.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class PackageItem(
    @SerializedName("_id")
    val id: String,
    val mainTitle: String,
    val priceTitle: String,
    val priceSubtitle: String,
    val schedule: PackageSchedule,
    val features: Features
) : Serializable
