/*
 * Loads cars grouped by manufacturer from CarsMapRepository and turns each car into a map marker
 * whose icon is rendered from its manufacturer's full name. The repository call and marker
 * building run on the io scheduler, and results are published on the main thread as Event-wrapped
 * LiveData values. A camera move to a fixed default location and zoom is published before each
 * load, a failure is published as its message, and selecting a marker publishes its manufactureId.
 * The subscription is kept in disposables and cleared in onCleared.
 */
package carsharing.anytime.presentation.booking.pickup_now

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.Manufacturer
import carsharing.anytime.map.CarMarkerFactory
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.map.MoveCamera
import carsharing.anytime.presentation.booking.map.CarsMapRepository
import carsharing.anytime.utils.Event
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.CompositeDisposable

class PickupNowViewModel(
    private val repository: CarsMapRepository,
    private val markerFactory: CarMarkerFactory
) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val defaultLocation by lazy { GeoPoint(55.757019, 37.620775) }
    private val zoom = 10F
    /**
     * Refilled by each buildMarkers call on the io thread with every car from the latest load.
     */
    private val cars = mutableListOf<Car>()

    private val _markers = MutableLiveData<Event<List<CarMarker>>>()
    private val _cameraState = MutableLiveData<Event<MoveCamera>>()
    private val _errors = MutableLiveData<Event<String>>()
    private val _selectedCar = MutableLiveData<Event<String>>()
    val errors: MutableLiveData<Event<String>> get() = _errors
    val markers: MutableLiveData<Event<List<CarMarker>>> get() = _markers
    val selectedCar: MutableLiveData<Event<String>> get() = _selectedCar
    val cameraState: MutableLiveData<Event<MoveCamera>> get() = _cameraState

    fun loadCars() {
        // Published before the request starts, so the camera moves even if loading fails.
        publishCameraState()

        // buildMarkers sits upstream of observeOn, so it runs on the io thread, including the
        // bitmap rendering.
        disposables.add(
            repository.loadManufacturers().map { buildMarkers(it) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ publishMarkers(it) }, { publishError(it) })
        )
    }

    private fun publishMarkers(e: Pair<List<CarMarker>, List<GeoPoint>>) {
        // Only the markers are published; the coordinate list in the pair is not read here.
        _markers.value = Event(e.first)
    }

    // Returns the car markers together with the coordinates of every car
    private fun buildMarkers(manufacturers: List<Manufacturer>): Pair<List<CarMarker>, List<GeoPoint>> {
        // Clearing first keeps repeated loads from accumulating cars.
        cars.clear()
        manufacturers.forEach { cars.addAll(it.cars) }

        val coordinates = mutableListOf<GeoPoint>()
        // Example: manufacturers with 2 and 1 cars give [[m1, m2], [m3]], which is flattened to 3
        // markers, and coordinates gets 3 points in the same order. renderMarkerBitmap runs once
        // per car, with the same name for all cars of one manufacturer.
        val markers = manufacturers.map { manufacturer ->
            manufacturer.cars.map {
                val latitude = it.coordinate.latitude
                val longitude = it.coordinate.longitude
                coordinates.add(
                    GeoPoint(
                        latitude,
                        longitude
                    )
                )
                CarMarker(
                    manufactureId = manufacturer._id,
                    markerOptions = MarkerOptions()
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerFactory.renderMarkerBitmap(
                            manufacturer.fullName)))
                        .position(LatLng(latitude, longitude))
                )
            }
        }.flatten()
        return markers to coordinates
    }

    private fun publishError(e: Throwable) {
        // A Throwable without a message is published as an empty string.
        _errors.value = Event(e.message ?: "")
    }

    private fun publishCameraState() {
        _cameraState.value = Event(MoveCamera(defaultLocation, zoom))
    }

    fun selectCar(carMarker: CarMarker) {
        _selectedCar.value = Event(carMarker.manufactureId)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels an in-flight load so no result is posted after the ViewModel is cleared.
        disposables.clear()
    }
}
