/*
 * Contract for the distance between two latitude/longitude points.
 */
package ru.belnolor.core.domain

interface DistanceManager {

    fun between(
        startLatitude: Double,
        startLongitude: Double,
        endLatitude: Double,
        endLongitude: Double
    ): Float
}
