/*
 * Wraps Location.distanceBetween and returns the first result slot, the distance in meters.
 */
package ru.belnolor.util.android.utils

import android.location.Location

fun distanceBetween(
    startLat: Double,
    startLon: Double,
    endLat: Double,
    endLon: Double
): Float {
    val results = FloatArray(1)
    Location.distanceBetween(startLat, startLon, endLat, endLon, results)
    return results[0]
}
