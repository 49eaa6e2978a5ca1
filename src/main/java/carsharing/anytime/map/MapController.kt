/*
 * Declares the map operations and event streams a screen uses without calling the map SDK
 * directly. Commands configure the camera, gestures, padding, clusters and overlays, while
 * Observables report camera movement, taps and readiness. An implementation may ignore commands
 * until its map exists, and mapReady signals that point.
 */
package carsharing.anytime.map

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.presentation.booking.pickup_now.CarCluster as CarClusterItem
import carsharing.anytime.presentation.booking.pickup_now.CarMarker
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.Observable

interface MapController {

    val cameraMoveStarted: Observable<Unit>
    /**
     * Emits the settled camera target as a GeoPoint.
     */
    val cameraIdle: Observable<GeoPoint>
    val clusterClicks: Observable<Unit>
    val itemClicks: Observable<CarMarker>
    val mapReady: Observable<Unit>

    fun setClustersEnabled(enabled: Boolean)
    fun findClusterAt(point: GeoPoint): Marker?
    fun setClusterItems(clusterItems: List<CarClusterItem>)
    fun unregisterLifecycle()
    fun initClusterManager(context: Context)
    /**
     * animated defaults to false, which in GoogleMapsHelper makes cameraIdle emit once the move
     * settles.
     */
    fun moveCamera(point: GeoPoint, zoom: Float, animated: Boolean? = false)
    fun drawGeoJson(geoJson: GeoJson, zindex: Int, transparency: Float)
    /** Replaces the polylines drawn by the previous call. */
    fun drawPolylines(polylines: List<PolylineOptions>)
    fun registerLifecycle(savedInstanceState: Bundle?)
    fun setPadding(padding: Int)
    fun setMapStyle(context: Context, resId: Int)
    fun getClusters(): List<Marker>
    fun setZoomEnabled(enabled: Boolean)
    fun setScrollEnabled(enabled: Boolean)
    fun setMyLocationEnabled(enabled: Boolean)
    fun attachMapFragment(mapFragment: Fragment)
    fun setTiltEnabled(enabled: Boolean)
}
