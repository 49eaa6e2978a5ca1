package carsharing.anytime.datasource.entities

import java.io.Serializable

import l8.c_2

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
