/*
 * Adapts a CarMarker to the clustering library's ClusterItem by reading position, title and
 * snippet from its MarkerOptions, with a missing title or snippet returned as an empty string.
 */
package carsharing.anytime.presentation.booking.pickup_now

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class CarCluster(val carMarker: CarMarker) : ClusterItem {
    override fun getPosition(): LatLng = carMarker.markerOptions.position
    override fun getTitle(): String = carMarker.markerOptions.title ?: ""
    override fun getSnippet(): String = carMarker.markerOptions.snippet ?: ""
}
