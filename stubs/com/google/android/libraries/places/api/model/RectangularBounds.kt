// Stand-in for the Google Places SDK model type (see api/Places.kt).
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLngBounds

class RectangularBounds private constructor(val bounds: LatLngBounds) {
    companion object {
        @JvmStatic
        fun newInstance(bounds: LatLngBounds) = RectangularBounds(bounds)
    }
}
