package carsharing.anytime.datasource.entities

import java.io.Serializable

import com.google.gson.annotations.SerializedName as c_2

/**
 * Java serialization also writes schedule and features, so both must stay Serializable.
 */
data class PackageItem(
    @c_2("_id")
    val id: String,
    val mainTitle: String,
    val priceTitle: String,
    val priceSubtitle: String,
    val schedule: PackageSchedule,
    val features: Features
) : Serializable
