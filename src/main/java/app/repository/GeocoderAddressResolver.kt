/*
 * Resolves coordinates to a short address with Android's Geocoder, asking for at most one result
 * and joining its address lines into one string.
 */
package app.repository

import android.location.Geocoder
import io.reactivex.Single

class GeocoderAddressResolver(private val geocoder: Geocoder) : AddressResolver {

    override fun resolveAddress(lat: Double, lng: Double): Single<String> {
        // fromCallable defers the blocking geocoder lookup until subscription and sets no
        // scheduler, so callers must subscribe off the main thread.
        return Single.fromCallable {
            val addresses = geocoder.getFromLocation(lat, lng, 1)
            // A null or empty result list ends in an empty string through orEmpty.
            addresses?.firstOrNull()?.let { address ->
                buildString {
                    // Keeps only the first two comma-separated parts of each address line
                    for (i in 0..address.maxAddressLineIndex) {
                        val line = address.getAddressLine(i)
                        val parts = line.split(",").dropLastWhile { it.isEmpty() }
                        if (parts.size > 1) {
                            // For example "Main St 5, Springfield, Region" gives "Main St 5,
                            // Springfield", and several lines are appended with no separator
                            // between them.
                            append(parts[0] + ", " + parts[1])
                        } else {
                            append(parts[0])
                        }
                    }
                }
            }.orEmpty()
        }
    }
}
