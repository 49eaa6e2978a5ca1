package carsharing.anytime.map

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.ext.toLatLngs
import carsharing.anytime.presentation.booking.pickup_now.CarClusterItem
import carsharing.anytime.presentation.booking.pickup_now.CarClusterRenderer
import carsharing.anytime.presentation.booking.pickup_now.CarMarker
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.data.geojson.GeoJsonLayer
import io.reactivex.subjects.PublishSubject
import j6.b_2
import j6.c_2
import j6.d_2
import org.json.JSONObject
import ru.belnolor.util.android.extensions.toPx

/**
 * Adapts the Google map to MapController. It passes itself as the callback to getMapAsync and to
 * the map's listeners, and observes the lifecycle owner.
 */
class GoogleMapsHelper(
    private val lifecycleOwner: LifecycleOwner
) : MapController,
    d_2,
    c_2.d_2,
    c_2.c_3,
    LifecycleObserver {

    companion object {
        /**
         * Computed on first use and shared by all instances.
         */
        private val clusterCameraPaddingLazy = lazy { 100.toPx() }
        private val clusterCameraPadding by clusterCameraPaddingLazy
    }

    private var googleMap: c_2? = null
    private var geoJsonLayer: GeoJsonLayer? = null
    /**
     * A move requested before the map is ready. It is replayed once in b.
     */
    private var pendingMove: Triple<GeoPoint, Float, Boolean?>? = null
    private var clusterManager: q8.c_2<CarClusterItem>? = null
    private var pendingPadding: Int? = null
    /**
     * Set by every moveCamera call and cleared on each idle. false makes the next idle report the
     * camera target even without a gesture.
     */
    private var animated: Boolean? = null
    private var cameraMovedByUser = false

    override val cameraMoveStarted = PublishSubject.create<Unit>()
    override val cameraIdle = PublishSubject.create<GeoPoint>()
    override val clusterClicks = PublishSubject.create<Unit>()
    override val itemClicks = PublishSubject.create<CarMarker>()
    override val mapReady = PublishSubject.create<Unit>()

    /**
     * Lets only the first gesture-driven move between two idles emit cameraMoveStarted.
     */
    private var gestureArmed = true

    private val markerClicks = PublishSubject.create<l6.e_2>()

    override fun setClustersEnabled(enabled: Boolean) {
        getClusters().forEach { it.i(enabled) }
    }

    override fun findClusterAt(point: GeoPoint): l6.e_2? {
        return getClusters().firstOrNull {
            // Exact floating-point match, so the point must carry the cluster's position
            // unchanged.
            it.a().a == point.latitude && it.a().b == point.longitude
        }
    }

    override fun setClusterItems(clusterItems: List<CarClusterItem>) {
        clusterManager?.apply {
            e(clusterItems)
            f()
        }
    }

    override fun unregisterLifecycle() {
        lifecycleOwner.lifecycle.c(this)
    }

    /**
     * Runs when getMapAsync delivers the map. Padding and a camera move requested earlier are
     * applied before mapReady fires.
     */
    override fun b(map: c_2?) {
        if (map != null) {
            googleMap = map
            pendingPadding?.let { setPadding(it) }
            map.i().c(false)
            map.o(this)
            map.n(this)
            pendingMove?.let {
                applyCameraMove(it.first, it.second)
                pendingMove = null
            }
            map.p { cluster ->
                clusterClicks.onNext(Unit)
            }
            // Returning true consumes the marker click.
            map.q { clusterItem ->
                markerClicks.onNext(clusterItem)
                clusterManager?.c(clusterItem)
                true
            }
            this.mapReady.onNext(Unit)
        }
    }

    override fun initClusterManager(context: Context) {
        // Does nothing until the map is ready, so call this after mapReady.
        googleMap?.let {
            clusterManager =
                q8.c_2<CarClusterItem>(context, it).apply {
                    j { cluster ->
                        val zoomPositions = LatLngBounds.builder().apply {
                            cluster.b().forEach {
                                include(it.getPosition())
                            }
                        }
                        it.f(b_2.a(zoomPositions.build(), clusterCameraPadding),
                            300,
                            object : c_2.a_2 {
                                override fun k() {}

                                override fun onFinish() {
                                }

                            })
                        true
                    }
                    k { item ->
                        val carCluster = item.carMarker
                        itemClicks.onNext(carCluster)
                        true
                    }
                    l(CarClusterRenderer(context, it, this, CarClusterFactory(context)))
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

    private fun applyCameraMove(point: GeoPoint, zoom: Float) {
        googleMap?.e(
            b_2.c(
                LatLng(point.latitude, point.longitude),
                zoom
            )
        )
    }

    override fun drawGeoJson(geoJson: GeoJson, zindex: Int, transparency: Float) {
        googleMap?.let { map ->
            geoJsonLayer?.d()
            // org.json throws JSONException if geoJson.json is not a valid object.
            val layer = GeoJsonLayer(map, JSONObject(geoJson.json))
            // Only the latest layer is kept in geoJsonLayer.
            geoJsonLayer = layer
            layer.f()
            val geoJsonPolygonStyle = layer.b()
            geoJsonPolygonStyle.i(zindex)
            geoJsonPolygonStyle.j(transparency)
            val cityBounds = LatLngBounds.Builder()
            geoJson.toLatLngs().forEach {
                cityBounds.include(it)
            }
        }
    }

    override fun registerLifecycle(savedInstanceState: Bundle?) {
        lifecycleOwner.lifecycle.a(this)
    }

    override fun setPadding(padding: Int) {
        // Before the map is ready, the value is kept and applied in b.
        googleMap?.r(0, 300, 0, 300) ?: run {
            pendingPadding = padding
        }
    }

    override fun setMapStyle(context: Context, resId: Int) {
        googleMap?.l(
            MapStyleOptions.loadRawResourceStyle(
                context,
                R.raw.map_style
            )
        )
    }

    override fun getClusters(): List<l6.e_2> {
        // Empty when there is no cluster manager yet.
        return clusterManager?.h()?.e().orEmpty().toList()
    }

    override fun p(reason: Int) {
        // 1: the camera movement was started by a user gesture
        if (reason == 1) {
            // Once disarmed, further gesture starts are ignored until z re-arms.
            if (gestureArmed) {
                cameraMovedByUser = true
                cameraMoveStarted.onNext(Unit)
                gestureArmed = false
            }
        }
    }

    override fun setZoomEnabled(enabled: Boolean) {
        googleMap?.i()?.b(enabled)
    }

    override fun setScrollEnabled(enabled: Boolean) {
        googleMap?.i()?.a(enabled)
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        googleMap?.m(enabled)
    }

    override fun attachMapFragment(mapFragment: Fragment) {
        if (mapFragment is SupportMapFragment) {
            // Any other fragment type throws IllegalArgumentException.
            mapFragment.getMapAsync(this)
        } else {
            throw IllegalArgumentException("mapFragment must be instance of com.google.android.gms.maps.SupportMapFragment")
        }
    }

    override fun setTiltEnabled(enabled: Boolean) {
        googleMap?.i()?.d(enabled)
    }

    /**
     * Called when the camera settles. cameraIdle is emitted only after a user gesture or a
     * moveCamera call with animated = false. Both flags then reset for the next move.
     */
    override fun z() {
        gestureArmed = true
        if (cameraMovedByUser || animated != null && animated == false) {
            val camera = googleMap!!.g()
            cameraIdle.onNext(GeoPoint(camera.a.a, camera.a.b))
        }
        animated = null
        cameraMovedByUser = false
        clusterManager?.z()
    }
}
