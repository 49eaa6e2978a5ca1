// Stand-in for the Google Places SDK client (see api/Places.kt): with no Places service to ask it
// answers from a small list of addresses, each query word matched against the address text, and
// looks a place up by the id of its prediction.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

class PlacesClient internal constructor() {

    private class Address(val id: String, val street: String, val city: String, val latLng: LatLng) {
        val text get() = "$street, $city"
    }

    private val addresses = listOf(
        Address("address-1", "Тверская улица, 7", "Москва, Россия", LatLng(55.7577, 37.6116)),
        Address("address-2", "Ленинский проспект, 30", "Москва, Россия", LatLng(55.7075, 37.5857)),
        Address("address-3", "Кутузовский проспект, 12", "Москва, Россия", LatLng(55.7505, 37.5620)),
        Address("address-4", "Улица Арбат, 10", "Москва, Россия", LatLng(55.7518, 37.5980))
    )

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val words = request.query.orEmpty().split(' ', ',').filter { it.isNotBlank() }
        val found = addresses.filter { address -> words.isNotEmpty() && words.all { address.text.contains(it, ignoreCase = true) } }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.street, it.city) }))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> =
        addresses.firstOrNull { it.id == request.placeId }
            ?.let { Tasks.forResult(FetchPlaceResponse(Place(it.id, it.text, it.latLng))) }
            ?: Tasks.forException(IllegalArgumentException("Place not found: ${request.placeId}"))
}
