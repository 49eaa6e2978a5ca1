/*
 * Abstracts turning a latitude and longitude pair into an address string, delivered as a Single.
 */
package app.repository

import io.reactivex.Single

interface AddressResolver {
    fun resolveAddress(lat: Double, lng: Double): Single<String>
}
