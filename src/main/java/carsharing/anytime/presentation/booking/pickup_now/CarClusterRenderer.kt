/*
 * Draws the car map clusters through the Maps clustering library. Any group of two or more cars is
 * drawn as one cluster marker. Its icon is a bitmap from carClusterFactory for that group size,
 * and it is cached so each size is rendered only once. A group of one car is drawn with the icon
 * already stored in that car's CarMarker options. Both render callbacks set the icon on a marker
 * the library has already created.
 */
package carsharing.anytime.presentation.booking.pickup_now

import android.content.Context
import carsharing.anytime.map.CarClusterFactory
import carsharing.anytime.presentation.booking.pickup_now.CarCluster as CarClusterItem
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class CarClusterRenderer (
    context: Context, map: GoogleMap, clusterManager: ClusterManager<CarClusterItem>,
    private val carClusterFactory: CarClusterFactory
) : DefaultClusterRenderer<CarClusterItem>(context, map, clusterManager) {

    /**
     * Maps a cluster size to its icon. An entry is added for each distinct size seen and is never
     * removed.
     */
    private val iconCache = HashMap<Int, BitmapDescriptor>()

    /**
     * getOrPut renders the bitmap only on a miss. For example, the first cluster of 5 renders and
     * stores an icon, and every later cluster of 5 reuses that same descriptor.
     */
    private fun getClusterIcon(size: Int): BitmapDescriptor {
        return iconCache.getOrPut(size) {
            BitmapDescriptorFactory.fromBitmap(carClusterFactory.renderClusterBitmap(size))
        }
    }

    override fun onClusterRendered(cluster: Cluster<CarClusterItem>,
        markerOptions: Marker) {
        markerOptions.setIcon(getClusterIcon(cluster.size))
    }

    override fun shouldRenderAsCluster(cluster: Cluster<CarClusterItem>): Boolean {
        // A lone car returns false and goes to onClusterItemRendered, while 2 or more cars go to
        // onClusterRendered.
        return cluster.size > 1
    }
    override fun onClusterItemRendered(item: CarClusterItem, markerOptions: Marker)
    {
        // Reuses the icon already held in the item's own MarkerOptions, so single cars look the
        // same as they were defined.
        markerOptions.setIcon(item.carMarker.markerOptions.icon)
    }
}
