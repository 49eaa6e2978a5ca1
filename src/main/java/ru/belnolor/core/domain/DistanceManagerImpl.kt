/*
 * Delegates distance calculation to the shared distanceBetween utility.
 */
package ru.belnolor.core.domain

import ru.belnolor.util.android.utils.distanceBetween

class DistanceManagerImpl : DistanceManager {

    /**
     * Arguments are forwarded in the same order, start point first.
     */
    override fun between(
        startLatitude: Double,
        startLongitude: Double,
        endLatitude: Double,
        endLongitude: Double
    ): Float = distanceBetween(
        startLatitude,
        startLongitude,
        endLatitude,
        endLongitude
    )

}
