// Stand-in for the Google Places SDK client (see api/Places.kt): with no Places service to ask it
// answers every query with no predictions, and a place look-up with a failed Task.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.forResult(FindAutocompletePredictionsResponse(emptyList()))

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> =
        Tasks.forException(IllegalArgumentException("Place not found: ${request.placeId}"))
}
