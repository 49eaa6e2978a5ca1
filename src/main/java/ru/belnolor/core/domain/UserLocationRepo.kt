/*
 * Declares the sources of the user's location: a stream of updates, a one-shot stream, the last
 * known fix, and whether that fix came from a mock provider. The default method turns
 * getUserLocation into a single Option. The Option is present if a fix arrives first, and empty if
 * 4 seconds pass before any fix does.
 */
package ru.belnolor.core.domain

import java.util.concurrent.TimeUnit
import io.reactivex.ObservableTransformer
import io.reactivex.Observable
import ru.belnolor.core.data.LatLon
import ru.belnolor.core.data.Option

interface UserLocationRepo {

    fun observeUserLocation(): Observable<LatLon>

    fun getUserLocation(): Observable<LatLon>

    fun getLastLocation(): LatLon?

    /**
     * Info whether the user location from the mock source.
     * */
    fun getLocationFromMockProvider(): Boolean?

    fun getUserLocationOrNothingIfWaitingTooLong(): Observable<Option<LatLon>> {
        // Because the transformer ends with take(1), the result completes after a single item,
        // which drops the other branch of the merge.
        return getUserLocation().compose(optionalLatLonTransformer)
    }

    companion object {

        // Emits the first location, or an empty option if none arrives within 4 seconds.
        val optionalLatLonTransformer =
            ObservableTransformer<LatLon, Option<LatLon>> { locationFromDaemon ->
                locationFromDaemon
                    .map { latLon -> Option(latLon) }
                    .mergeWith(
                        Observable.just(Option.empty<LatLon>())
                            .delay(4, TimeUnit.SECONDS)
                    )
                    .take(1)
            }

        const val LOCATION_REQUEST_INTERVAL = 5000L
    }
}
