/*
 * Pairs a manufactureId with the MarkerOptions used to draw that car. equals and hashCode are both
 * built from the two fields, so they stay consistent for use in sets and maps.
 */
package carsharing.anytime.presentation.booking.pickup_now

import com.google.android.gms.maps.model.MarkerOptions

class CarMarker(
    val manufactureId: String, val markerOptions: MarkerOptions
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarMarker) return false
        return manufactureId == other.manufactureId && markerOptions == other.markerOptions
    }

    override fun hashCode(): Int {
        var result = manufactureId.hashCode()
        // Standard 31-multiplier combination, so both fields affect the hash.
        result = 31 * result + markerOptions.hashCode()
        return result
    }

    override fun toString(): String {
        return "CarMarker(manufactureId=$manufactureId, markerOptions=$markerOptions)"
    }
}
