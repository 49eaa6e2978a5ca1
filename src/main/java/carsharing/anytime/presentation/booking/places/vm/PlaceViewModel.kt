/*
 * Holds the state of a multi-step car booking screen and moves it through the model, package,
 * date, place and contract phases. Selections are written into a shared mutable SendData and
 * mirrored in LiveData, and checkPhaseRequirements checks the current phase before computing the
 * next one. Network calls go through RxJava chains that are collected in one CompositeDisposable.
 * Each chain shows a loading state on subscribe, sets the result or an error message on the main
 * thread, and returns to the normal state in doFinally. A separate queue shows driver invites one
 * at a time.
 */
package carsharing.anytime.presentation.booking.places.vm

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.CarModelCategory
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.DeliveryType
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.NewSchedule
import carsharing.anytime.datasource.entities.PackageItem
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.profile.DriverInvite
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.request.ChangeAddressRequest
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.ext.containsLocation
import carsharing.anytime.map.GeoPoint
import carsharing.anytime.presentation.booking.places.BookingFlow
import carsharing.anytime.presentation.booking.places.BookingPhase
import carsharing.anytime.presentation.booking.places.FinishBookingType
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Event
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.gson.Gson
import carsharing.anytime.utils.parseErrorMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import org.joda.time.DateTime
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import app.repository.GeoZoneApi
import app.repository.MultiDriverRepository
import app.repository.OrderApi
import retrofit2.Response
import state.BookingState

class PlaceViewModel(
    private val parkingRepository: GeoZoneApi,
    private val bookingRepository: OrderApi,
    private val resources: ResourceProvider,
    private val carRepository: MultiDriverRepository
) : ViewModel() {

    /**
     * Shared by failures, missing-selection checks and the success text of an address change, so
     * observers cannot tell an error from a notice by this field alone.
     */
    val errorMessage = MutableLiveData<String>()
    val locationWarning = MutableLiveData<String?>()

    val viewState = MutableLiveData<ViewState>()

    private val _finishEvent = MutableLiveData<Event<FinishBookingType>>()
    val finishEvent: LiveData<Event<FinishBookingType>>
        get() = _finishEvent
    val placeEvent = MutableLiveData<Place>()
    val addressInput = MutableLiveData<String>()
    val zoneWarningEvent = MutableLiveData<Event<Boolean>>()
    val zoneGeoJson = MutableLiveData<GeoJson?>()

    val carModel = MutableLiveData<Model>()
    val packageItem = MutableLiveData<PackageItem>()

    private val _categories = MutableLiveData<List<CarModelCategory>?>()
    val categories: LiveData<List<CarModelCategory>?>
        get() = _categories
    val contractAccepted = MutableLiveData<Boolean>()
    private val _bookingState = MediatorLiveData<BookingState>()
    val bookingState: LiveData<BookingState>
        get() = _bookingState
    /**
     * Outside callers can read this field but cannot replace it; most setters mutate its fields in
     * place, and only restoreSendData swaps the whole object.
     */
    var sendData = SendData()
        private set
    /**
     * Baseline for finishBooking's price comparison; when flowCode is 98 it must be set before
     * finishBooking runs, or the non-null assertion there throws.
     */
    private var originalSendData: SendData? = null
    /**
     * Must be non-null before changeAddress runs, which happens in finishBooking for flow code 98.
     */
    var token: String? = null
    var flowCode: Int? = null

    val driverInviteEvent = MutableLiveData<Event<DriverInvite>>()
    val bookingDoneEvent = MutableLiveData<Event<Unit>>()
    val invitesEmptyEvent = MutableLiveData<Event<Unit>>()
    /**
     * FIFO queue of invites not yet shown; showNextInvite shows and removes the head.
     */
    private val pendingInvites = mutableListOf<DriverInvite>()
    /**
     * True when no invite is on screen, so addInvites may show one right away; goBackPhase refuses
     * to navigate while it is false.
     */
    private var invitesIdle = true

    /**
     * Chosen by applyModel and read by advancePhase to decide whether PACKAGE steps back to MODEL
     * or PICKUP_NOW.
     */
    private var bookingFlow: BookingFlow = BookingFlow.CATEGORIES

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Shows the head of the queue and marks the queue busy; when the queue is empty it marks it
     * idle and emits invitesEmptyEvent instead.
     */
    private fun showNextInvite() {
        if (pendingInvites.isNotEmpty()) {
            invitesIdle = false
            val invite = pendingInvites.first()
            driverInviteEvent.value = Event(invite)
            pendingInvites.remove(invite)
        } else {
            invitesIdle = true
            invitesEmptyEvent.value = Event(Unit)
        }
    }

    /**
     * Maps the current phase to the following one without publishing it, for example PACKAGE gives
     * DATE. CONTRACT and a null phase fall into the else branch and return MODEL, so the sequence
     * wraps around.
     */
    private fun computeNextPhase(): BookingState {
        val nextPhase = when (bookingState.value?.phase) {
            BookingPhase.MODEL, BookingPhase.PICKUP_NOW -> BookingPhase.PACKAGE
            BookingPhase.PACKAGE -> BookingPhase.DATE
            BookingPhase.DATE -> BookingPhase.PLACE
            BookingPhase.PLACE -> BookingPhase.CONTRACT
            else -> BookingPhase.MODEL
        }
        return BookingState(
            false,
            nextPhase,
        )
    }

    private fun showLoadingForChange() {
        viewState.value = ViewState.LoadingState
    }

    private fun showNormalForChange() {
        viewState.value = ViewState.NormalState
    }

    /**
     * Binds the delivery type to the flow: models picked from categories get DELIVERY, models
     * picked on the map get PICKUP.
     */
    private fun applyModel(model: Model, flow: BookingFlow) {
        carModel.value = model
        sendData.carModel = model
        bookingFlow = flow
        sendData.deliveryType = when (flow) {
            BookingFlow.CATEGORIES -> DeliveryType.DELIVERY
            BookingFlow.MAP -> DeliveryType.PICKUP
        }
    }

    private fun showNormalForSchedule() {
        viewState.value = ViewState.NormalState
    }

    /**
     * A successful response with a null body or null data keeps the previously loaded zones.
     * Because doFinally runs after this callback, viewState ends at NormalState after FinishState.
     */
    private fun onZonesResult(response: Response<BaseResponse<GeoJson>>) {
        if (response.isSuccessful) {
          response.body()?.data?.let { zoneGeoJson.value = it }
            viewState.value = ViewState.FinishState
        } else {
            errorMessage.value = "Неизвестная ошибка"
        }
    }

    private fun onZonesError(e: Throwable) {
        errorMessage.value = "Ошибка соединения"
    }

    /**
     * DataError carries its own message; any other throwable falls back to the unknown-error
     * resource string.
     */
    private fun postError(e: Throwable) {
        errorMessage.value = if (e is DataError) {
            e.message
        } else {
            resources.getString(R.string.unknown_error)
        }
    }

    private fun showLoadingForOpen() {
        viewState.value = ViewState.LoadingState
    }

    private fun showNormalForOpen() {
        viewState.value = ViewState.NormalState
    }

    private fun onOpenSuccess() {
        bookingDoneEvent.value = Event(Unit)
    }

    private fun onOpenError(e: Throwable) {
        postError(e)
    }

    @SuppressLint("CheckResult")
    fun setAddressInput(s: String) {
        addressInput.value = s
    }

    fun pickUpNow() {
        _bookingState.value = BookingState(
            false,
            BookingPhase.PICKUP_NOW
        )
    }

    fun selectCategoryModel(model: Model) {
        applyModel(model, BookingFlow.CATEGORIES)
    }

    /**
     * An option that is present but not available is stored as null, so only available casco or
     * full-tank options reach SendData.
     */
    fun selectPackage(item: PackageItem) {
        packageItem.value = item
        sendData.packageId = item.id
        sendData.casco = item.features.casco?.takeIf { it.available }
        sendData.fullTank = item.features.fullTank?.takeIf { it.available }
    }

    fun applySelection(selection: Selection, period: Int) {
        sendData.start_date_format = selection.from
        sendData.end_date_format = selection.to
        sendData.period = period
    }

    @SuppressLint("CheckResult")
    fun submitSchedule(
        selectedPoint: Pair<String, String>?,
        model: String?,
        category: List<String>?,
        forceLoader: Boolean
    ) {
        // With no point selected, both coordinates in the filter are sent as null.
        val filter = selectedPoint ?: Pair(null, null)
        disposables.add(bookingRepository.getCarModelCategories(
            NewSchedule(
                filter.first,
                filter.second,
                model,
                category
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (forceLoader) showLoadingIf() }
            .doFinally { showNormalForSchedule() }
            .subscribe(::onScheduleResult, ::onScheduleError))
    }

    private fun showLoadingIf() {
        viewState.value = ViewState.LoadingState
    }

    /**
     * A body without data sets the categories to null, which selectModelById then treats as
     * nothing to search.
     */
    private fun onScheduleResult(response: Response<BaseResponse<List<CarModelCategory>>>) {
        if (response.isSuccessful) {
            _categories.value = response.body()?.data
            viewState.value = ViewState.FinishState
        } else {
            errorMessage.value = "Неизвестная ошибка"
        }
    }

    private fun onScheduleError(e: Throwable) {
        errorMessage.value = "Ошибка соединения"
    }

    // Steps back to the previous booking phase
    fun advancePhase() {
        // For example, PACKAGE reached through the map flow goes back to PICKUP_NOW. PLACE,
        // CONTRACT and a null phase all fall back to DATE, and the first flag is true here, while
        // the forward transitions use false.
        val nextPhase = when (bookingState.value?.phase) {
            BookingPhase.MODEL, BookingPhase.PICKUP_NOW -> BookingPhase.MODEL
            BookingPhase.PACKAGE -> when (bookingFlow) {
                BookingFlow.CATEGORIES -> BookingPhase.MODEL
                BookingFlow.MAP -> BookingPhase.PICKUP_NOW
            }
            BookingPhase.DATE -> BookingPhase.PACKAGE
            else -> BookingPhase.DATE
        }
        _bookingState.value = BookingState(true, nextPhase)
    }

    /**
     * Stores the chosen address and coordinates, the zone's delivery price and the delivery type.
     * A null carId clears any car set earlier.
     */
    fun applyDelivery(
        place: Pair<GeoPoint, String>,
        zone: DeliveryInfo,
        type: DeliveryType,
        carId: String?
    ) {
        sendData.address = place.second
        sendData.latitude = place.first.latitude
        sendData.longitude = place.first.longitude
        sendData.deliveryPrice = zone.price.amount
        sendData.deliveryType = type
        sendData.carId = carId
    }

    fun setOriginalSendData(data: SendData?) {
        originalSendData = data
    }

    fun finishBooking() {
        // In flow 98 with an unchanged delivery price only the drop-off address is updated
        if (flowCode == 98) {
            // The prices are compared by value. If the price is unchanged, only the drop-off
            // coordinates are sent, which requires latitude and longitude to be set already.
            val priceChanged = originalSendData!!.deliveryPrice != sendData.deliveryPrice
            if (!priceChanged) {
                changeAddress(
                    ChangeAddressRequest(
                        OrderRequest.DropOffLocation(
                            OrderRequest.DropOffLocation.Coordinate(sendData.latitude!!, sendData.longitude!!)
                        )
                    )
                ) {
                    _finishEvent.value = Event(FinishBookingType.FINISH)
                }
                return
            }
        }
        // Reached when the flow code is not 98 or the delivery price changed.
        _finishEvent.value = Event(FinishBookingType.PAYMENT)
    }

    /**
     * Swaps in the whole object and then replays the selections. Calling selectCategoryModel
     * forces the CATEGORIES flow and overwrites the restored deliveryType with DELIVERY.
     */
    fun restoreSendData(data: SendData) {
        sendData = data
        sendData.carModel?.let(::selectCategoryModel)
        // The date range is replayed only when all three fields are present.
        if (sendData.start_date_format != null && sendData.end_date_format != null && sendData.period != null) {
            applySelection(
                Selection(sendData.start_date_format!!, sendData.end_date_format!!),
                sendData.period!!
            )
        }
    }

    /**
     * New invites are queued behind any that are pending; an invite is shown right away only when
     * none is on screen.
     */
    fun addInvites(invites: List<DriverInvite>) {
        pendingInvites.addAll(invites)
        if (invitesIdle) showNextInvite()
    }

    /**
     * Requires period to be set first. A period of 3 with a start on day 10 gives an end on day
     * 13. The phase is advanced first, so checkPhaseRequirements then checks the new phase; from
     * DATE that is PLACE.
     */
    fun setStartDate(date: DateTime) {
        sendData.start_date_format = date
        sendData.end_date_format = date.plusDays(sendData.period!!)
        _bookingState.value = computeNextPhase()
        checkPhaseRequirements()
    }

    /**
     * Searches the manufacturers lists of all loaded categories for the first entry with a
     * matching id. If nothing matches, or no categories are loaded, nothing changes.
     */
    fun selectModelById(id: String) {
        val model = categories.value
            ?.flatMap { it.manufacturers }
            ?.firstOrNull { it._id == id }
        if (model != null) {
            applyModel(model, BookingFlow.MAP)
            checkPhaseRequirements()
        }
    }

    fun checkPhaseRequirements(){
        // Each phase checks its own precondition before advancing. PLACE only emits warnings and
        // never changes the phase, and an unlisted or null phase does nothing.
        when (bookingState.value?.phase){
            BookingPhase.PICKUP_NOW,BookingPhase.MODEL -> {
                carModel.value?.let {
                    _bookingState.value = computeNextPhase()
                } ?: run {
                    errorMessage.value = "Автомобиль не выбран"
                }
            }
            BookingPhase.PACKAGE->{
                packageItem.value?.let {
                    _bookingState.value = computeNextPhase()
                } ?: run {
                    errorMessage.value = "Пакет не выбран"
                }
            }
            BookingPhase.DATE->{
                // Without a car model, the DATE phase neither advances nor reports an error.
                carModel.value?.let {
                    contractAccepted.value = false
                    _bookingState.value = BookingState(
                        false,
                        BookingPhase.PLACE
                    )
                }
            }
            BookingPhase.PLACE->{
                val lat = sendData.latitude
                val lng = sendData.longitude
                if (lat == null || lng == null) {
                    locationWarning.value = resources.getString(R.string.locationWarning)
                }else{
                    // With no zones loaded, the containment check is not true, so the out-of-zone
                    // warning is shown.
                    if(zoneGeoJson.value?.containsLocation(LatLng(lat, lng)) == true){
                        zoneWarningEvent.value = Event(false)
                    }else{
                        errorMessage.value = resources.getString(R.string.delivery_in_moscow_zone_warning)
                        zoneWarningEvent.value = Event(true)
                    }
                }
            }
            BookingPhase.CONTRACT->{
                // Two-step confirmation: the first call only sets the acceptance flag, and the
                // second call resets it and finishes the booking.
                val accepted = contractAccepted.value
                if (accepted == true) {
                    contractAccepted.value = false
                    finishBooking()
                } else {
                    contractAccepted.value = true
                }
            }
            else->{

            }
        }
    }

    fun setPhase(phase: BookingPhase) {
        _bookingState.value = BookingState(false, phase)
    }

    fun retryInvites() {
        showNextInvite()
    }

    /**
     * Returns false when it does not step back: while an invite is shown, in flow code 98, or at
     * MODEL. A null phase still steps back and lands on DATE.
     */
    fun goBackPhase(): Boolean {
        if (!invitesIdle) return false
        if (flowCode == 98) return false
        val phase = bookingState.value?.phase
        if (phase == BookingPhase.MODEL) return false
        advancePhase()
        return true
    }

    /**
     * Success emits bookingDoneEvent and failure goes through postError; the loading state uses
     * the same helpers as the zone request.
     */
    fun loadCarModel(carId: String) {
        disposables.add(carRepository.processRequest(carId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoadingForZones() }
            .doFinally { showNormalForZones() }
            .subscribe(
                { onOpenSuccess() },
                { onOpenError(it) }
            ))
    }

    private fun showLoadingForZones() {
        viewState.value = ViewState.LoadingState
    }

    private fun showNormalForZones() {
        viewState.value = ViewState.NormalState
    }

    /**
     * On success, the next queued invite is shown, or invitesEmptyEvent fires if the queue is
     * empty.
     */
    fun loadCarDetails(requestId: String) {
        disposables.add(carRepository.resendRequest(requestId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoadingForOpen() }
            .doFinally { showNormalForOpen() }
            .subscribe(
                { showNextInvite() },
                { onOpenError(it) }
            ))
    }

    @SuppressLint("CheckResult")
    fun requestZones(name:String = "parkingZones",carId: String?){
        // Unlike the car requests, this chain sets no subscribeOn, so the call runs on whatever
        // scheduler the repository's source uses.
        disposables.add(parkingRepository.getGeoJson(name,carId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoadingForZones() }
            .doFinally { showNormalForZones() }
            .subscribe(::onZonesResult, ::onZonesError))
    }

    @SuppressLint("CheckResult")
    private fun changeAddress(request: ChangeAddressRequest, onSuccess: () -> Unit) {
        // Throws if token is null. onSuccess runs only for a successful HTTP response, not for a
        // failed status or a transport error.
        disposables.add(bookingRepository.changeAddress(token!!, request)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoadingForChange() }
            .doFinally { showNormalForChange() }
            .subscribe({ onChangeAddressSuccess(it, onSuccess) }, ::onChangeAddressError))
    }

    private fun onChangeAddressSuccess(response: Response<Any>, onSuccess: () -> Unit) {
        if (response.isSuccessful) {
            // The success text goes to errorMessage, so it is shown through the same channel as
            // errors.
            errorMessage.value = "Адрес успешно изменен"
            viewState.value = ViewState.FinishState
            onSuccess()
        } else {
            // A failed response shows the message taken from the JSON error body, else the unknown
            // error text.
            errorMessage.value = parseErrorMessage(response, Gson(), resources.getString(R.string.unknown_error))
        }
    }

    private fun onChangeAddressError(e: Throwable) {
        errorMessage.value = "Ошибка соединения"
    }
}
