// Stand-in for the Google Places SDK request type (see api/Places.kt).
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter

class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val typeFilter: TypeFilter?,
    val locationRestriction: RectangularBounds?,
    val sessionToken: AutocompleteSessionToken?,
    val country: String?
) {

    /**
     * Holds only these five settings; the Places builder also offers others, such as
     * setLocationBias, setOrigin and setCountries.
     */
    class Builder internal constructor() {
        private var query: String? = null
        private var typeFilter: TypeFilter? = null
        private var locationRestriction: RectangularBounds? = null
        private var sessionToken: AutocompleteSessionToken? = null
        private var country: String? = null

        fun setQuery(query: String?) = apply { this.query = query }
        fun setTypeFilter(typeFilter: TypeFilter?) = apply { this.typeFilter = typeFilter }
        fun setLocationRestriction(bounds: RectangularBounds?) = apply { this.locationRestriction = bounds }
        fun setSessionToken(token: AutocompleteSessionToken?) = apply { this.sessionToken = token }
        fun setCountry(country: String?) = apply { this.country = country }

        fun build() = FindAutocompletePredictionsRequest(query, typeFilter, locationRestriction, sessionToken, country)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
