/*
 * Adapts a Google Maps SupportMapFragment to MapController by turning camera, click and readiness
 * callbacks into RxJava subjects and applying commands to the map. Nothing reaches the map until
 * attachMapFragment requests it and onMapReady stores it. Padding and a camera move issued earlier
 * are buffered and replayed there, while most other commands are dropped while the map is null.
 * Clustering also needs initClusterManager after the map is ready. Camera flags set by gestures
 * and by moveCamera are consumed in onCameraIdle, which decides whether cameraIdle emits.
 */
package carsharing.anytime.map

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.ext.toLatLngs
import carsharing.anytime.presentation.booking.pickup_now.CarCluster as CarClusterItem
import carsharing.anytime.presentation.booking.pickup_now.CarClusterRenderer
import carsharing.anytime.presentation.booking.pickup_now.CarMarker
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.data.geojson.GeoJsonLayer
import io.reactivex.subjects.PublishSubject
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import org.json.JSONObject
import ru.belnolor.util.android.extensions.toPx

class GoogleMapsHelper(
    private val lifecycleOwner: LifecycleOwner
) : MapController,
    OnMapReadyCallback,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener,
    LifecycleObserver {

    companion object {
        /**
         * Computed on first use and shared by all instances; it is the edge padding when zooming
         * to fit a tapped cluster.
         */
        private val clusterCameraPaddingLazy = lazy { 100.toPx() }
        private val clusterCameraPadding by clusterCameraPaddingLazy
    }

    /**
     * Null until onMapReady; commands check it, so calls made earlier do nothing unless buffered.
     */
    private var googleMap: GoogleMap? = null
    private var geoJsonLayer: GeoJsonLayer? = null
    private var polylines: List<Polyline> = emptyList()
    /**
     * A move requested before the map is ready. It is replayed once in onMapReady.
     */
    private var pendingMove: Triple<GeoPoint, Float, Boolean?>? = null
    private var clusterManager: ClusterManager<CarClusterItem>? = null
    private var pendingPadding: Int? = null
    /**
     * Set by every moveCamera call and reset to null in onCameraIdle; false asks for cameraIdle to
     * emit when that move settles.
     */
    private var animated: Boolean? = null
    /**
     * True from a user gesture start until the next idle, which then emits cameraIdle.
     */
    private var cameraMovedByUser = false

    override val cameraMoveStarted = PublishSubject.create<Unit>()
    override val cameraIdle = PublishSubject.create<GeoPoint>()
    override val clusterClicks = PublishSubject.create<Unit>()
    override val itemClicks = PublishSubject.create<CarMarker>()
    override val mapReady = PublishSubject.create<Unit>()

    private var gestureArmed = true

    private val markerClicks = PublishSubject.create<Marker>()

    override fun setClustersEnabled(enabled: Boolean) {
        getClusters().forEach { it.isVisible = enabled }
    }

    /**
     * Matches only a marker whose position equals the point exactly in both coordinates; null when
     * none match or no cluster manager exists.
     */
    override fun findClusterAt(point: GeoPoint): Marker? {
        return getClusters().firstOrNull {
            it.position.latitude == point.latitude && it.position.longitude == point.longitude
        }
    }

    /**
     * Replaces the whole item set and re-clusters at once; does nothing before initClusterManager.
     */
    override fun setClusterItems(clusterItems: List<CarClusterItem>) {
        clusterManager?.apply {
            clearItems()
            addItems(clusterItems)
            cluster()
        }
    }

    override fun unregisterLifecycle() {
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * The map is stored first so setPadding and applyCameraMove act on it instead of buffering
     * again. Listeners are wired before mapReady emits, so subscribers reacting to it get a
     * working map.
     */
    override fun onMapReady(map: GoogleMap?) {
        if (map != null) {
            googleMap = map
            pendingPadding?.let { setPadding(it) }
            map.uiSettings.isCompassEnabled = false
            map.setOnCameraMoveStartedListener(this)
            map.setOnCameraIdleListener(this)
            pendingMove?.let {
                applyCameraMove(it.first, it.second)
                pendingMove = null
            }
            map.setOnMapClickListener { cluster ->
                clusterClicks.onNext(Unit)
            }
            // Returning true consumes the tap, suppressing the map's default marker handling so
            // the cluster manager alone decides what happens.
            map.setOnMarkerClickListener { clusterItem ->
                markerClicks.onNext(clusterItem)
                clusterManager?.onMarkerClick(clusterItem)
                true
            }
            this.mapReady.onNext(Unit)
        }
    }

    /**
     * No-op before onMapReady; calling it again replaces the manager with a new, empty one.
     */
    override fun initClusterManager(context: Context) {
        googleMap?.let {
            clusterManager =
                ClusterManager<CarClusterItem>(context, it).apply {
                    setOnClusterClickListener { cluster ->
                        val zoomPositions = LatLngBounds.builder().apply {
                            cluster.items.forEach {
                                include(it.getPosition())
                            }
                        }
                        it.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomPositions.build(), clusterCameraPadding),
                            300,
                            object : GoogleMap.CancelableCallback {
                                override fun onCancel() {}

                                override fun onFinish() {
                                }

                            })
                        true
                    }
                    setOnClusterItemClickListener { item ->
                        val carCluster = item.carMarker
                        itemClicks.onNext(carCluster)
                        true
                    }
                    setRenderer(CarClusterRenderer(context, it, this, CarClusterFactory(context)))
                }
        }
    }

    override fun moveCamera(point: GeoPoint, zoom: Float, animated: Boolean?) {
        this.animated = animated
        if (googleMap != null) {
            applyCameraMove(point, zoom)
        } else {
            pendingMove = Triple(point, zoom, animated)
        }
    }

    /**
     * Always animates; the animated flag only decides whether cameraIdle emits afterwards.
     */
    private fun applyCameraMove(point: GeoPoint, zoom: Float) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(point.latitude, point.longitude),
                zoom
            )
        )
    }

    /**
     * Keeps one GeoJSON layer at a time: the previous layer is removed first, then the new one is
     * parsed, added and given zindex as its polygon z-index.
     */
    override fun drawGeoJson(geoJson: GeoJson, zindex: Int, transparency: Float) {
        googleMap?.let { map ->
            geoJsonLayer?.removeLayerFromMap()
            val layer = GeoJsonLayer(map, JSONObject(geoJson.json))
            geoJsonLayer = layer
            layer.addLayerToMap()
            val geoJsonPolygonStyle = layer.defaultPolygonStyle
            geoJsonPolygonStyle.zIndex = zindex.toFloat()
            geoJsonPolygonStyle.strokeWidth = transparency
            val cityBounds = LatLngBounds.Builder()
            geoJson.toLatLngs().forEach {
                cityBounds.include(it)
            }
        }
    }

    /**
     * Storing the new list lets the next call remove exactly these lines; without a map the call
     * is ignored and the old lines stay.
     */
    override fun drawPolylines(polylines: List<PolylineOptions>) {
        googleMap?.let { map ->
            this.polylines.forEach { it.remove() }
            this.polylines = polylines.map { map.addPolyline(it) }
        }
    }

    override fun registerLifecycle(savedInstanceState: Bundle?) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Pads only top and bottom, by the same amount; left and right stay 0.
     */
    override fun setPadding(padding: Int) {
        // Before the map is ready, the value is kept and applied in onMapReady.
        googleMap?.setPadding(0, padding, 0, padding) ?: run {
            pendingPadding = padding
        }
    }

    override fun setMapStyle(context: Context, resId: Int) {
        googleMap?.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context,
                R.raw.map_style
            )
        )
    }

    /**
     * Returns a copy of the current cluster markers, or an empty list before initClusterManager.
     */
    override fun getClusters(): List<Marker> {
        return clusterManager?.clusterMarkerCollection?.markers.orEmpty().toList()
    }

    override fun onCameraMoveStarted(reason: Int) {
        // 1: the camera movement was started by a user gesture
        if (reason == 1) {
            // Once disarmed, further gesture starts are ignored until onCameraIdle re-arms.
            if (gestureArmed) {
                cameraMovedByUser = true
                cameraMoveStarted.onNext(Unit)
                gestureArmed = false
            }
        }
    }

    override fun setZoomEnabled(enabled: Boolean) {
        googleMap?.uiSettings?.isZoomGesturesEnabled = enabled
    }

    override fun setScrollEnabled(enabled: Boolean) {
        googleMap?.uiSettings?.isScrollGesturesEnabled = enabled
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        googleMap?.isMyLocationEnabled = enabled
    }

    /**
     * The map arrives later in onMapReady; any other Fragment type throws
     * IllegalArgumentException.
     */
    override fun attachMapFragment(mapFragment: Fragment) {
        if (mapFragment is SupportMapFragment) {
            mapFragment.getMapAsync(this)
        } else {
            throw IllegalArgumentException("mapFragment must be instance of com.google.android.gms.maps.SupportMapFragment")
        }
    }

    override fun setTiltEnabled(enabled: Boolean) {
        googleMap?.uiSettings?.isTiltGesturesEnabled = enabled
    }

    /**
     * Emits the camera target only after a user gesture or a moveCamera call with animated =
     * false. For example, moveCamera(p, 15f) emits once the move settles, while moveCamera(p, 15f,
     * true) or with null does not.
     */
    override fun onCameraIdle() {
        gestureArmed = true
        if (cameraMovedByUser || animated != null && animated == false) {
            // Non-null because this listener is registered only in onMapReady, after googleMap is
            // set.
            val camera = googleMap!!.cameraPosition
            cameraIdle.onNext(GeoPoint(camera.target.latitude, camera.target.longitude))
        }
        // Clearing both flags gives each gesture or request at most one emission.
        animated = null
        cameraMovedByUser = false
        // This class holds the map's idle listener, so the event is forwarded here for the cluster
        // manager to re-cluster at the new zoom.
        clusterManager?.onCameraIdle()
    }
}
