/*
 * Serializable bundle of feature items: the first four are required and the last three may be
 * null.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Features(
    val delivery : FeatureItem,
    val washing : FeatureItem,
    val unlimitedMileage : FeatureItem,
    val carReplace : FeatureItem,
    val paymentStep : FeatureItem?,
    val casco : FeatureItem?,
    val fullTank : FeatureItem?
) : Serializable
