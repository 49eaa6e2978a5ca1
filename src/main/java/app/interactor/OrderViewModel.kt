/*
 * Drives the screens for an active rental: it starts polling for selfie requests when constructed,
 * runs one-off repository calls for routes, rent info, extension, cancelling, payment details and
 * parking release, and runs the liveness check flow. Each call follows the same pattern: the
 * request runs, results are observed on the main thread, and the outcome is written into a
 * LiveData that the UI observes. Many of the selfie and liveness paths read currentOrder, so
 * setCurrentOrder must be called before them. Polling and session subscriptions are disposed in
 * onCleared.
 */
package app.interactor

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.AttachmentApi
import app.repository.MultiDriverRepository
import app.repository.ParkingZoneApi
import app.repository.ProfileApi
import app.repository.RentApi
import app.repository.RouteApi
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.InRentResponse
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.RouteResponse
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.entities.splash.SelfieRequest
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.datasource.response.ExtendResponse
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.parseErrorMessage
import carsharing.anytime.utils.Event
import carsharing.anytime.utils.gps.GpsStatusLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber
import ru.belnolor.analytics.Analytics
import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.kyc.domain.entity.LivenessVerificationResult
import ru.belnolor.kyc.domain.interactor.UserVerifier
import app.liveness.LivenessAction
import ru.belnolor.core.domain.ResourceManager as ResourceProvider

/**
 * Constructor dependencies are used only through the calls shown below; context is used only to
 * build the GPS status LiveData.
 */
class OrderViewModel(
        context: Context,
        private val rentRepository: RentApi,
        private val selfieRepository: AttachmentApi,
        private val routeRepository: RouteApi,
        private val locationRepository: ProfileApi,
        private val resources: ResourceProvider,
		private val paymentRepository: ParkingZoneApi,
        private val gson: Gson,
        private val analytics: Analytics,
		private val analyticsEventFactory: AnalyticEvents,
		private val sessionRepository: MultiDriverRepository,
        private val userVerifier: UserVerifier

) : ViewModel() {

    // Polls the selfie requests every 3 minutes and shows the first pending one
    private fun startOrderPolling() {
        // The Disposable is kept in disposables so that onCleared can stop the polling.
        disposables.add(
                Observable.interval(0, 3, TimeUnit.MINUTES)
                        .flatMap {
                            // onErrorResumeNext is applied inside flatMap for each tick, so a
                            // failed request skips only that tick instead of ending the interval
                            // stream. The interval emits first at 0, so a check runs at once and
                            // then every 3 minutes.
                            locationRepository.getSelfies().toObservable()
                                    .onErrorResumeNext(Observable.empty())
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (it.isSuccessful) {
                                // The response data is cast to a nullable list. If the body or the
                                // data is null, nothing is emitted; if no request is Pending,
                                // nothing is emitted either.
                                val requests = it.body()?.data as List<SelfieRequest>?
                                requests?.firstOrNull() { request -> request.status == SelfieRequest.Status.Pending.value }
                                        ?.let { request -> selfieRequest.value = Event(request) }
                            }
                        }
        )
    }

    fun refreshLocation() {
        // doFinally sets NormalState after either success or error. On success, the only signal is
        // a one-shot selfieStarted event.
        locationRepository.setRentAreaMoscow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            selfieStarted.value = Event(Unit)
                        },
                        {
                            // A DataError carries its own message. Any other throwable is shown as
                            // the generic connection error.
                            errorMessage.value = if (it is DataError) {
                                it.message
                            } else {
                                resources.getString(R.string.connection_error)
                            }
                        }
                )

    }

    @SuppressLint("CheckResult")
    fun fetchRoute(from: LatLng, to: LatLng) {
        // The repository receives the points in the order (to, from).
        routeRepository.getRoute(to, from)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doAfterTerminate { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                // The body may be null even on success, and it is stored as-is.
                                routeResult.value = it.body()
                                viewState.value = ViewState.FinishState
                            } else {
                                errorMessage.value = resources.getString(R.string.unknown_error)
                            }
                        },
                        {
                            Timber.e(it, "Get route to car request - connection error!")
                            errorMessage.value = resources.getString(R.string.connection_error)
                        }
                )
    }

    @SuppressLint("CheckResult")
    fun extendRental(orderId: String) {
        // This method calls fetchRentInfo and publishes the response's data, not an extension
        // result.
        rentRepository.fetchRentInfo(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doAfterTerminate { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                it.body()?.let {
                                    it.data?.let {
                                        // postValue hands the value to the main thread
                                        // asynchronously, even though this already runs there. A
                                        // null body or null data publishes nothing.
                                        rentResult.postValue(it)
                                    }
                                }
                            } else {
                                // The error body is parsed with a new Gson instance, not the
                                // injected one. A null error body gives a null ErrorResponse.
                                errorResponse.value = Gson().fromJson(it.errorBody()?.string(), ErrorResponse::class.java)
                            }
                            // This runs for both successful and failed HTTP responses, but not for
                            // connection errors.
                            viewState.value = ViewState.FinishState
                        },
                        {
                            errorMessage.value = resources.getString(R.string.connection_error)
                        }
                )
    }

    @SuppressLint("CheckResult")
    fun startRental(orderId: String) {
        // This method calls extendRent, and its body is published through extendResult.
        rentRepository.extendRent(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doAfterTerminate { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                extendResult.value = it.body()
                                viewState.value = ViewState.FinishState
                            } else {
                                // parseErrorMessage gets the injected gson and falls back to
                                // unknown_error when no message can be read from the response.
                                val errorText = parseErrorMessage(it, gson, resources.getString(R.string.unknown_error))
                                errorMessage.value = errorText
                            }
                        },
                        {
                            errorMessage.value = resources.getString(R.string.connection_error)
                        }
                )
    }


    @SuppressLint("CheckResult")
    fun uploadSelfie(orderId: String) {
        // There is no doAfterTerminate here. State is reset by hand in each branch because a
        // successful upload chains into requestSelfieUpload, which sets LoadingState again.
        selfieRepository.uploadAttachment(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .subscribe(
                        {
                            viewState.value = ViewState.NormalState

                            // The uploaded attachment's url becomes the file id sent to the rent.
                            // Reading currentOrder requires setCurrentOrder to have run first.
                            val url = (it.body()?.data as Attachment?)?.url
                            val selfie = currentOrder.selfieRequest
                            if (it.isSuccessful && selfie != null && url != null) {
                                // All three conditions must hold: a successful response, an open
                                // selfie request on the order, and a url. Otherwise the user sees
                                // an error.
                                requestSelfieUpload(currentOrder._id, selfie._id, url)
                            } else {
                                errorMessage.value = resources.getString(R.string.unknown_error)
                                // Re-raising the pending request shows the selfie prompt again so
                                // the user can retry.
                                requestSelfieIfPending()
                            }
                        },
                        {
                            viewState.value = ViewState.NormalState
                            errorMessage.value = resources.getString(R.string.connection_error)
                            requestSelfieIfPending()
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun requestSelfieUpload(rentId: String, requestId: String, fileId: String) {
        // This is the second step of the selfie flow. It links the uploaded file to the rent's
        // selfie request.
        rentRepository.uploadRentFile(rentId, requestId, fileId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                // The Event wrapper makes the success a one-shot signal, so an
                                // observer that re-subscribes does not handle it twice.
                                selfieSuccess.value = Event(true)
                            } else {
                                errorMessage.value = resources.getString(R.string.unknown_error)
                                // As in uploadSelfie, a failure puts the still-pending request
                                // back in front of the user.
                                requestSelfieIfPending()
                            }
                            // Reset after either outcome. The connection error handler resets it
                            // as well.
                            viewState.value = ViewState.NormalState
                        },
                        {
                            viewState.value = ViewState.NormalState
                            errorMessage.value = resources.getString(R.string.connection_error)
                            requestSelfieIfPending()
                        }
                )
    }

    /**
     * This reads the lateinit currentOrder, so calling it before setCurrentOrder throws. It emits
     * only when the order's request has status Pending.
     */
    private fun requestSelfieIfPending() {
        val selfie = currentOrder.selfieRequest
        if (selfie != null && selfie.status == SelfieRequest.Status.Pending.value) {
            selfieRequest.value = Event(selfie)
        }
    }

    @SuppressLint("CheckResult")
    fun cancelOrder(orderId: String) {
        // Cancelling is done by calling lockVehicle. Success marks cancelled as true and sets
        // FinishState, which doAfterTerminate then replaces with NormalState.
        rentRepository.lockVehicle(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doAfterTerminate { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                cancelled.value = true
                                viewState.value = ViewState.FinishState
                            } else {
                                errorMessage.value = resources.getString(R.string.cancel_error)
                            }
                        },
                        {
                            errorMessage.value = resources.getString(R.string.connection_error)
                        }
                )
    }

    /**
     * Each error kind restarts the flow at the matching step. A Send error resends the same meta
     * and result, a Verify error verifies again, an Unknown error starts a new check, and a
     * Session error fetches fresh meta from the server.
     */
    fun handleLivenessError(liveness: LivenessVerificationResult.Error) {
        when (liveness) {
            is LivenessVerificationResult.Error.Send -> processLivenessAction(LivenessAction.Send(liveness.meta, liveness.result))
            is LivenessVerificationResult.Error.Verify -> processLivenessAction(LivenessAction.Verify(liveness.meta))
            is LivenessVerificationResult.Error.Unknown -> processLivenessAction(LivenessAction.Check(liveness.meta))
            is LivenessVerificationResult.Error.Session -> loadPaymentOptions()
        }
    }

    fun processLivenessAction(action: LivenessAction) {

        // Every branch yields a Single of LivenessVerificationResult, so one chain can handle all
        // three actions.
        disposables.add(when (action) {
            is LivenessAction.Verify -> userVerifier.verifyResult(action.meta.pollingInterval.toLong(), action.meta)
            is LivenessAction.Check -> userVerifier.startCheck(action.meta)
            is LivenessAction.Send -> userVerifier.sendResult(action.meta, action.result)
                    .flatMap { result ->
                        if (result is LivenessVerificationResult.Sent) userVerifier.verifyResult(delay = 0L, meta = result.meta)
                        else Single.just(result)
                    }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The Disposable is added to disposables so that onCleared cancels any check
                    // still in progress.
                    viewState.value = ViewState.LoadingState
                }
                .doOnSuccess {
                    viewState.value = ViewState.NormalState
                    // endCheck runs before handleLivenessResult because the earlier doOnSuccess is
                    // called first. The check is ended even when the result leads to another
                    // verify round.
                    userVerifier.endCheck()
                }
                .doOnSuccess(::handleLivenessResult)
                .subscribe())
    }

    fun retryFromCheck() {
        // A retry just shows the pending selfie request again, if there is one.
        requestSelfieIfPending()
    }

    fun loadPaymentOptions() {
        // This uses currentOrder, so setCurrentOrder must have been called.
        rentRepository.fetchLivenessMeta(currentOrder._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    viewState.value = ViewState.LoadingState
                }
                .doAfterTerminate {
                    viewState.value = ViewState.NormalState
                }
                .subscribe(
                        {
                            viewState.value = ViewState.FinishState
                            // A null optional means the order needs no liveness meta and counts as
                            // passed. Otherwise the meta is posted so the UI can start the check.
                            if (it.isNull()) livenessOk.value = Unit
                            else livenessMetaEvent.postValue(it.value)
                        },
                        {
                            // Errors are mapped the same way as in refreshLocation.
                            errorMessage.value = when (it) {
                                is DataError -> it.message
                                else -> resources.getString(R.string.connection_error)
                            }
                        }
                )
    }

    @SuppressLint("CheckResult")
    fun fetchPaymentDetails(orderId: String, onSuccess: (PaymentDetails?) -> Unit) {
        rentRepository.fetchPaymentDetails(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doAfterTerminate { viewState.value = ViewState.NormalState }
                .subscribe(
                        {
                            // The caller's callback runs on the main thread before FinishState is
                            // set. It can receive null when the body or its data is missing.
                            if (it.isSuccessful) {
                                val details = it.body()?.data as PaymentDetails?
                                onSuccess(details)
                                viewState.value = ViewState.FinishState
                            } else {
                                // A failed response reuses the cancel_error text.
                                errorMessage.value = resources.getString(R.string.cancel_error)
                            }
                        },
                        {
                            errorMessage.value = resources.getString(R.string.connection_error)
                        }
                )
    }

    @SuppressLint("CheckResult")
	fun finishOrder(orderId: String) {
		// Release finishes the parking order. doFinally resets the state after both outcomes.
		paymentRepository.releaseParking(orderId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe { viewState.value = ViewState.LoadingState }
				.doFinally { viewState.value = ViewState.NormalState }
				.subscribe(
						{
							// The analytics event is sent only on success and before navigation,
							// so leaving the screen does not skip it.
							analytics.send(analyticsEventFactory.parkingFinishEvent())
							navigateBack.value = Unit
						},
						{
							errorMessage.value = resources.getString(R.string.connection_error)
						}
				)
	}


    /**
     * A Waiting status starts another Verify round, which waits pollingInterval from the meta.
     * This repeats until the status is Ok or Error. Result kinds not listed here are ignored.
     */
    private fun handleLivenessResult(result: LivenessVerificationResult){
        when (result) {
            is LivenessVerificationResult.MissedCameraPermission -> livenessMissedPermission.postValue(Unit)
            is LivenessVerificationResult.Error -> livenessError.postValue(result)
            is LivenessVerificationResult.Checked -> {
                when (result.status) {
                    LivenessStatus.Waiting -> {
                        processLivenessAction(LivenessAction.Verify(result.meta))
                    }
                    is LivenessStatus.Error -> {
                        livenessFailed.postValue(result.meta)
                    }
                    // livenessOk is set directly here but posted on other paths. Both end on the
                    // main thread.
                    LivenessStatus.Ok -> livenessOk.value = Unit
                }
            }
            else -> Unit
        }
    }

    /**
     * Screen state shared by all calls: LoadingState while a request runs, then FinishState and/or
     * NormalState.
     */
    private val viewState = MutableLiveData<ViewState>()
    private val errorMessage = MutableLiveData<String>()
    /**
     * Event-wrapped fields carry one-shot signals. The plain LiveData fields hold the latest
     * value.
     */
    private val selfieRequest = MutableLiveData<Event<SelfieRequest>>()
    private val selfieSuccess = MutableLiveData<Event<Boolean>>()
    private val verifiedEvent = MutableLiveData<Event<Unit>>()
    private val selfieStarted = MutableLiveData<Event<Unit>>()
    private val dismissEvent = MutableLiveData<Event<Unit>>()
    /**
     * Built from the constructor context during initialisation.
     */
    private val gpsStatus = GpsStatusLiveData(context)
    private val ordersUpdated = MutableLiveData<Unit>()
    private val navigateBack = MutableLiveData<Unit>()

    /**
     * These fields must stay declared above the init block. Kotlin runs initialisers in order, and
     * startOrderPolling adds to this list.
     */
    private val disposables = ArrayList<Disposable>()
    /**
     * Kept apart from disposables so subscribeSession can replace just this subscription.
     */
    private var sessionDisposable: Disposable? = null
    private var orders: MutableList<CurrentOrderData>? = null
    /**
     * lateinit: any selfie or liveness path that reads it before setCurrentOrder throws.
     */
    private lateinit var currentOrder: CurrentOrderData
    private var selectedOrder: CurrentOrderData? = null

    fun getErrorMessage() = errorMessage
    fun getViewState() = viewState
    fun getSelfieRequest() = selfieRequest
    fun getSelfieStarted() = selfieStarted
    private val livenessOk = MutableLiveData<Unit>()
    fun getLivenessOk() = livenessOk
    private val livenessFailed = MutableLiveData<LivenessMeta>()
    fun getLivenessFailed() = livenessFailed
    private val livenessMetaEvent = MutableLiveData<LivenessMeta>()
    fun getLivenessMetaEvent() = livenessMetaEvent
    private val livenessError = MutableLiveData<LivenessVerificationResult.Error>()
    fun getLivenessError() = livenessError
    private val livenessMissedPermission = MutableLiveData<Unit>()
    fun getLivenessMissedPermission() = livenessMissedPermission
    fun getDismissEvent() = dismissEvent
    fun getNavigateBack() = navigateBack

    private val rentResult = MutableLiveData<InRentResponse>()
    fun getRentResult() = rentResult
    private val extendResult = MutableLiveData<ExtendResponse>()
    fun getExtendResult() = extendResult
    private val cancelled = MutableLiveData<Boolean>()
    fun getCancelled() = cancelled
    private val errorResponse = MutableLiveData<ErrorResponse>()
    fun getErrorResponse() = errorResponse
    private val routeResult = MutableLiveData<RouteResponse>()
    fun getRouteResult() = routeResult
    fun getGpsStatus() = gpsStatus

    /**
     * Polling starts when the ViewModel is created, before any order is set. The polling path
     * reads only the repository, not currentOrder.
     */
    init {
        startOrderPolling()
    }

    fun getSelfieSuccess() = selfieSuccess
    /**
     * Exposes verifiedEvent, which is fed by the session success flag in subscribeSession.
     */
    fun getPaymentSuccess() = verifiedEvent
    fun getOrdersUpdated() = ordersUpdated
	/**
	 * The !! makes this throw if setOrders has never been called.
	 */
	fun getOrders() = orders!!
	fun getSelectedOrder() = selectedOrder

	/**
	 * The first call copies the list. Later calls only replace entries whose _id matches: old [A,
	 * B] with new [B', C] gives [A, B']. C is not added and A is kept.
	 */
	fun setOrders(newOrders: List<CurrentOrderData>) {
		if (orders == null) {
			orders = newOrders.toMutableList()
		} else {
			// Replace the known orders with their fresh copies, matched by id
			orders?.let { oldOrders ->
				oldOrders.indices.forEach { index ->
					newOrders.firstOrNull { order -> order._id == oldOrders.get(index)._id }?.let { oldOrders.set(index, it) }
				}
			}
		}

		// The update is signalled after every call, even when nothing was replaced.
		ordersUpdated.postValue(Unit)
	}

	fun setSelectedOrder(order: CurrentOrderData?) {
		selectedOrder = order
	}

    /**
     * Setting the order shows its selfie prompt at once if the order's request is Pending.
     */
    fun setCurrentOrder(order: CurrentOrderData) {
        this.currentOrder = order
        requestSelfieIfPending()

    }

    fun onSelfieDismissed() {
        dismissEvent.value = Event(Unit)
    }
	override fun onCleared() {
		super.onCleared()
		// Clearing after disposing leaves the list empty, so the same Disposables are not disposed
		// twice.
		disposables.forEach { it.dispose() }
		disposables.clear()
		sessionDisposable?.dispose()
	}

	fun subscribeSession() {
		// Disposing first keeps a single live session subscription when this is called more than
		// once.
		sessionDisposable?.dispose()
		sessionDisposable = sessionRepository.consumeSuccessFlag()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.filter { it }
				.subscribe {
					verifiedEvent.value = Event(Unit)
				}
	}
}
