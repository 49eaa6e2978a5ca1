package app.repository

import io.reactivex.Single as r_2

interface AddressResolver {
    /**
     * Returns a readable address for the given coordinates.
     */
    fun resolveAddress(lat: Double, lng: Double): r_2<String>
}
