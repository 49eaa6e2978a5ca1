/*
 * Runs the payment and order steps of a booking. Each public action calls one of the injected
 * order, profile or car-service APIs, moves the result to the main thread and reports it through
 * LiveData. Every request sets viewState to LoadingState when it is subscribed, to FinishState on
 * a successful HTTP status, and back to NormalState when it ends. Failures become a text on
 * messageLiveData, except parsed errors seen by resultObserver, which go to errorResponses.
 * orderId must be set through setTypeAndOrderId before the order-specific calls. Coupon edits
 * recorded by applyCouponCode, together with error codes, decide whether isCanEdit stays true.
 */
package carsharing.anytime.presentation.booking.payment

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.CarServiceApi
import app.repository.OrderApi
import app.repository.ProfileApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.datasource.entities.ServiceDescription
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.ChangeAddressRequest
import carsharing.anytime.datasource.request.ExtendRequest
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.datasource.response.GetExtResponse
import carsharing.anytime.presentation.entities.BookingServiceDto
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.parseErrorMessage
import carsharing.anytime.utils.Event
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers

class PaymentViewModel(
    private val api: OrderApi,
    private val userRepository: ProfileApi,
    private val resources: ResourceProvider,
    private val bookingRepository: CarServiceApi,
    private val gson: Gson
) : ViewModel() {

    /**
     * Written with setValue from doOnSubscribe and onSubscribe, so every public request has to be
     * started on the main thread. On success observers see LoadingState, then FinishState, then
     * NormalState, so FinishState never lasts.
     */
    private val _viewState: MutableLiveData<ViewState> = MutableLiveData()
    val viewState: LiveData<ViewState> = _viewState

    private val messageEvent = MutableLiveData<Event<String>>()
    val messageLiveData: LiveData<Event<String>> = messageEvent

    private val successEvent = MutableLiveData<Unit>()
    val successLiveData: LiveData<Unit> = successEvent

    private val _paymentDetails = MutableLiveData<PaymentDetails>()
    val paymentDetails: LiveData<PaymentDetails> = _paymentDetails
    private val errorResponseEvent = MutableLiveData<Event<ErrorResponse>>()
    val errorResponses: LiveData<Event<ErrorResponse>> = errorResponseEvent

    private val _extResponse = MutableLiveData<GetExtResponse>()
    val extResponse: LiveData<GetExtResponse> = _extResponse

    var typeId: Int? = null
        private set
    private val _navigateEvent = MutableLiveData<Event<Unit>>()
    val navigateEvent: MutableLiveData<Event<Unit>> = _navigateEvent
    var orderId: String? = null
        private set
    var tariffId: Int? = null
    private val userData = MutableLiveData<UserData>()
    val userDataLiveData: LiveData<UserData> = userData
    var priceId: Int? = null
    /**
     * Filled only by submitOrder, and only when the FullTank description call returns a successful
     * status; otherwise it keeps its earlier value.
     */
    var fullTankService: ServiceDescription? = null
    var insuranceId: Int? = null
    /**
     * Filled only by submitOrder when the Casco description call succeeds, in the same way as
     * fullTankService.
     */
    var cascoService: ServiceDescription? = null
    /**
     * Read only by submitOrder: a non-null casco or fullTank field makes it fetch that service's
     * description before the payment result is delivered.
     */
    var sendData : SendData? =null
    var couponCode: String? = null
        private set
    /**
     * Set by applyCouponCode and never reset here. Once any coupon call has happened, every later
     * success handled by paymentObserver or resultObserver turns isCanEdit false.
     */
    private var userEdited = false
    /**
     * Holds only the subscriptions wrapped in disposables.add; onCleared clears them.
     */
    private val disposables = CompositeDisposable()

    var fullTankSelected: Boolean? = null
    var insuranceSelected: Boolean? = null
    /**
     * Starts true. It is rewritten by updateEditableState after a success and by
     * handleErrorResponse after a parsed error.
     */
    var isCanEdit: Boolean = true
        private set

    /**
     * Marks userEdited even when couponCode is null, so clearing the coupon also counts as an
     * edit.
     */
    fun applyCouponCode(couponCode: String?) {
        this.couponCode = couponCode
        userEdited = true
    }

    /**
     * Must run before submitPayment, updateAddress, changeAddress and placeOrder, which return
     * silently while orderId is null. It must also run before requestExtendRent and extendRent,
     * which throw on orderId!!.
     */
    fun setTypeAndOrderId(typeId: Int, orderId: String?) {
        this.typeId = typeId
        this.orderId = orderId
    }
    @SuppressLint("CheckResult")
    fun loadUserData() {
        disposables.add(userRepository.getUserData()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        // postValue is delivered later on the main thread, so FinishState can
                        // reach observers before the new UserData does. A successful status with a
                        // null body or null data still gives FinishState and no user data.
                        response.body()?.data?.let { userData.postValue(it) }
                        _viewState.value = ViewState.FinishState
                    } else {
                        // Any non-2xx status gets the fixed unknown-error text; the error body is
                        // not parsed here.
                        messageEvent.value = Event("Неизвестная ошибка")
                    }
                },
                {
                    messageEvent.value = Event("Ошибка соединения")
                }
            ))
    }
    @SuppressLint("CheckResult")
    fun submitPayment(orderRequest: OrderRequest) {
        // Without an orderId nothing is sent and viewState does not change.
        val orderId = orderId ?: return

        disposables.add(api.payForOrder(orderId, orderRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        _viewState.value = ViewState.FinishState
                        _paymentDetails.value=response.body()!!.data
                    } else {
                        // This local Gson shadows the injected gson. When parseErrorResponse
                        // returns null or the error has no message, the fixed unknown-error text
                        // is shown instead.
                        val gson = Gson()
                        val errorResponse = parseErrorResponse(gson, response)
                        messageEvent.value = Event(errorResponse?.error?.message ?: "Неизвестная ошибка")
                    }
                },
                {
                    messageEvent.value = Event("Ошибка соединения")
                }
            ))
    }

    @SuppressLint("CheckResult")
    fun updateAddress(request: ChangeAddressRequest) {
        val orderId = orderId ?: return

        disposables.add(api.payForAddressChange(orderId, request)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        // On success the confirmation text, FinishState and the returned details
                        // are published in that order; a null body sets paymentDetails to null.
                        messageEvent.value = Event("Адрес успешно изменен")
                        _viewState.value = ViewState.FinishState
                        _paymentDetails.value = response.body()?.data
                    } else {
                        val gson = Gson()
                        val errorResponse = parseErrorResponse(gson, response)
                        messageEvent.value = Event(errorResponse?.error?.message ?: "Неизвестная ошибка")
                    }
                },
                {
                    messageEvent.value = Event("Ошибка соединения")
                }
            ))
    }

    @SuppressLint("CheckResult")
    fun changeAddress(request: ChangeAddressRequest,onChanged: () -> Unit) {
        val orderId = orderId ?: return
        disposables.add(api.changeAddress(orderId, request)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        messageEvent.value = Event("Адрес успешно изменен")
                        _viewState.value = ViewState.FinishState
                        // onChanged runs only on a successful status, after the message and
                        // FinishState and before doFinally resets viewState to NormalState.
                        onChanged.invoke()
                    } else {
                        val gson = Gson()
                        val errorResponse = parseErrorResponse(gson, response)
                        messageEvent.value = Event(errorResponse?.error?.message ?: "Неизвестная ошибка")
                    }
                },
                {
                    messageEvent.value = Event("Ошибка соединения")
                }
            ))
    }
    @SuppressLint("CheckResult")
    fun requestExtendRent(request: ExtendRequest) {
        // Only the getExtension result is stored, in extResponse; paying for the extension is the
        // separate extendRent call.
        disposables.add(api.getExtension(orderId!!, request)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {

                        _extResponse.value = response.body()
                        _viewState.value = ViewState.FinishState
                    } else {
                        // These messages come from parseErrorMessage with the injected gson and
                        // string resources, unlike the fixed literal texts used by the order calls
                        // above.
                        messageEvent.value = Event(parseErrorMessage(response,gson,resources.getString(R.string.unknown_error)))
                    }
                },
                {
                    messageEvent.value = Event(resources.getString(R.string.connection_error))
                }
            ))
    }
    @SuppressLint("CheckResult")
    fun extendRent(request: ExtendRequest) {
        disposables.add(api.payForExtension(orderId!!, request)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        _viewState.value = ViewState.FinishState
                        _paymentDetails.value=response.body()?.data
                    } else {
                        messageEvent.value = Event(parseErrorMessage(response,gson,resources.getString(R.string.unknown_error)))
                    }
                },
                {
                    messageEvent.value = Event(resources.getString(R.string.connection_error))
                }
            ))
    }

    @SuppressLint("CheckResult")
    fun placeOrder(orderRequest: OrderRequest) {
        val orderId = orderId ?: return

        disposables.add(api.createOrder(orderId,orderRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _viewState.value = ViewState.LoadingState }
            .doFinally { _viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        _viewState.value = ViewState.FinishState
                        // Success is signalled on successLiveData, and no payment details are
                        // published.
                        successEvent.value =Unit
                    } else {
                        val gson = Gson()
                        val errorResponse = parseErrorResponse(gson, response)
                        messageEvent.value = Event(errorResponse?.error?.message ?: "Неизвестная ошибка")
                    }
                },
                {
                    messageEvent.value = Event("Ошибка соединения")
                }
            ))
    }
    /**
     * Every parsed error response ends here and always fires navigateEvent. Outside 1203..1209 editing is
     * locked: a code of 1210 gives isCanEdit false and leaves the coupon in place.
     */
    private fun handleErrorResponse(errorResponse: ErrorResponse) {
        // For example, code 1205 gives isCanEdit true and a null couponCode, while code 1200 gives
        // false and keeps the coupon.
        val errorCode = errorResponse.error.code
        // Codes 1203..1209 make the order editable again and reset the coupon
        isCanEdit = errorCode in 1203..1209
        if(isCanEdit) {
            couponCode = null
        }
        // Fires for locked and editable results alike, so every handled error leads to navigation.
        _navigateEvent.value= Event(Unit)
    }
    @SuppressLint("CheckResult")
    fun submitOrder(orderRequest: OrderRequest) {
         // The createPayment response always passes through unchanged. Each service lookup only
         // stores its description as a side effect, then flatMaps back to chosenInfo, and
         // onErrorResumeNext turns a failed lookup into that same response. Lookups run one after
         // the other, Casco first, and they also run when createPayment returned an error status,
         // because only an Rx error skips flatMap.
         api.createPayment(orderRequest)
            .flatMap {
                val chosenInfo = Single.just(it)

                chosenInfo.flatMap {
                    if (sendData?.casco!=null) {
                        bookingRepository.getServiceDescription("Casco").doOnSuccess {
                            if (it.isSuccessful) {
                            // A non-2xx lookup leaves cascoService as it was.
                            cascoService = (it.body() as BaseResponse<ServiceDescription?>?)?.data
                        } }
                            .flatMap {
                                chosenInfo
                            }.onErrorResumeNext(chosenInfo)

                    } else {
                        chosenInfo
                    }
                }.flatMap {
                    if (sendData?.fullTank!=null) {
                        bookingRepository.getServiceDescription("FullTank").doOnSuccess {
                            if (it.isSuccessful) {
                                fullTankService = (it.body() as BaseResponse<ServiceDescription?>?)?.data
                            }
                        }
                            .flatMap {
                                // Returns the outer chosenInfo, so paymentObserver receives the
                                // payment response and not the FullTank lookup.
                                chosenInfo
                            }.onErrorResumeNext(chosenInfo)

                    } else {
                        chosenInfo
                    }
                }

            }

            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{_viewState.value = ViewState.NormalState}
            .subscribe(paymentObserver)
    }

    /**
     * Updates an existing service order and reports through resultObserver, so a success fires
     * both successLiveData and navigateEvent.
     */
    fun startBookingSubscription(orderRequest: BookingServiceDto) {
        val regionApi = bookingRepository.updateServiceOrder(orderRequest.orderId,orderRequest.orderRequestWashing)

        regionApi
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{_viewState.value = ViewState.NormalState}
            .subscribe(resultObserver)
    }
    @SuppressLint("CheckResult")
    fun startSubscription(orderRequest: OrderRequest) {
        // Follows the same flow as startBookingSubscription, but starts the order through
        // OrderApi.
        val regionApi = api.startOrder(orderRequest)

        regionApi
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{_viewState.value = ViewState.NormalState}
            .subscribe(resultObserver)
    }
    /**
     * Creates the service order and reports through paymentObserver, so a success publishes
     * PaymentDetails and navigates without firing successLiveData.
     */
    fun requestFullTank(orderRequest: BookingServiceDto) {
        val regionApi = bookingRepository.createServiceOrder(orderRequest.orderId,orderRequest.orderRequestWashing)

        regionApi
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{_viewState.value = ViewState.NormalState}
            .subscribe(paymentObserver)
    }
    /**
     * A single instance shared by submitOrder and requestFullTank. Its onSubscribe only sets
     * LoadingState.
     */
    private val paymentObserver = object : SingleObserver<Response<BaseResponse<PaymentDetails>>> {
        override fun onSuccess(response: Response<BaseResponse<PaymentDetails>>) {
            if (response.isSuccessful) {
                // updateEditableState runs first, so isCanEdit already has its final value when
                // navigateEvent fires.
                updateEditableState()
                _viewState.value = ViewState.FinishState
                _paymentDetails.value= response.body()?.data
                _navigateEvent.value = Event(Unit)
            } else {
                val gson = Gson()
                val errorResponse = parseErrorResponse(gson, response)
                messageEvent.value = Event(errorResponse?.error?.message ?: "Неизвестная ошибка")
                // When the error body cannot be parsed, the unknown-error text is shown and
                // handleErrorResponse is skipped, so there is no navigation and isCanEdit keeps
                // its value.
                errorResponse?.let { handleErrorResponse(it) }
            }
        }

        override fun onError(t: Throwable) {
            messageEvent.value = Event("Ошибка соединения")
        }

        override fun onSubscribe(d: Disposable) {
            _viewState.value = ViewState.LoadingState
        }
    }
    /**
     * The body is typed Any because only the status and the error body are used.
     */
    private val resultObserver = object : SingleObserver<Response<Any>> {
        override fun onSuccess(response: Response<Any>) {
            if (response.isSuccessful) {
                updateEditableState()
                _viewState.value = ViewState.FinishState
                successEvent.value = Unit
                navigateEvent.value = Event(Unit)
            } else {
                val gson = Gson()
                val errorResponse = parseErrorResponse(gson, response)
                if (errorResponse != null) {
                    // Parsed errors go to errorResponses and not messageLiveData, so no message
                    // text is posted for them.
                    errorResponseEvent.value = Event(errorResponse)
                    handleErrorResponse(errorResponse)
                } else {
                    messageEvent.value = Event("Неизвестная ошибка")
                }
            }
        }

        override fun onError(t: Throwable) {
            messageEvent.value = Event("Ошибка соединения")
        }

        override fun onSubscribe(d: Disposable) {
            _viewState.value = ViewState.LoadingState
        }

    }

    /**
     * For example, after applyCouponCode the next success sets isCanEdit false. With no coupon
     * call it sets true, even after an earlier error code had locked editing.
     */
    private fun updateEditableState() {
        isCanEdit = !userEdited
    }

    private fun parseErrorResponse(gson: Gson, response: Response<*>): ErrorResponse? =
        try {
            // string() reads the error body stream, which can be read only once, so this runs at
            // most once per response. Malformed JSON or any read failure is caught and gives null.
            gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
                ?.takeIf { it.error != null }
        } catch (e: Exception) {
            null
        }

    override fun onCleared() {
        // Disposes only the subscriptions that were added to disposables, which stops their
        // callbacks from writing LiveData after the ViewModel ends.
        disposables.clear()
        super.onCleared()
    }

}
