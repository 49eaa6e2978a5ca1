// Stand-in for the Google Places SDK model type (see api/Places.kt).
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val id: String?, val address: String?, val latLng: LatLng?) {
    enum class Field { ADDRESS, LAT_LNG }
}
