package carsharing.anytime.presentation.booking.pickup_now

import android.content.Context
import carsharing.anytime.map.CarClusterFactory

class CarClusterRenderer (
    context: Context, map: j6.c_2, clusterManager: q8.c_2<CarClusterItem>,
    private val carClusterFactory: CarClusterFactory
) : s8.b_2<CarClusterItem>(context, map, clusterManager) {

    /**
     * Keyed by cluster size, so each distinct size's bitmap is rendered once and reused for every
     * later cluster of that size.
     */
    private val iconCache = HashMap<Int, l6.a_2>()

    private fun getClusterIcon(size: Int): l6.a_2 {
        return iconCache.getOrPut(size) {
            l6.b_2.b(carClusterFactory.renderClusterBitmap(size))
        }
    }

    override fun I(cluster: q8.a_2<CarClusterItem>,
        markerOptions: l6.e_2) {
        markerOptions.e(getClusterIcon(cluster.size))
    }

    override fun J(cluster: q8.a_2<CarClusterItem>): Boolean {
        // True only for two or more items; a lone car gives false.
        return cluster.size > 1
    }
    override fun H(item: CarClusterItem, markerOptions: l6.e_2)
    {
        markerOptions.e(item.carMarker.markerOptions.D0())
    }
}
