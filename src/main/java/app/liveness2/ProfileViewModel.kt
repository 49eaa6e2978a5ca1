/*
 * Backs the profile and order screens: it loads the user and their orders, attaches document links
 * to each order, uploads attachments and photos, starts a car service and fetches rules. Each
 * public call follows the same chain: a repository request observed on the main thread,
 * LoadingState on subscribe, a result or error handler, and NormalState in doFinally after the
 * handler runs. A non-successful HTTP response usually yields the unknown_error message, and a
 * thrown error always yields connection_error. The session id in sessionStorage follows
 * loadUserData. currentOrderLiveData must hold an order before uploadAttachment or
 * performOrderAction is called.
 */
package app.liveness2

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.AttachmentApi
import app.repository.AuthorizedApiClient
import app.repository.CarServiceApi
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.CarServiceType
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.profile.LastSecurityTask
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.request.AttachmentsRequest
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.OrderDocumentsResponse
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.ActivityHelper
import carsharing.anytime.utils.parseErrorMessage
import com.google.gson.Gson
import retrofit2.Response
import ru.belnolor.analytics.Analytics
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers

class ProfileViewModel(
        private val orderRepository: AuthorizedApiClient,
        private val userRepository: AttachmentApi,
        private val carServiceRepository: CarServiceApi,
        private val resources: ResourceProvider,
        private val sessionStorage: ActivityHelper,
        private val gson: Gson,
        private val analytics: Analytics,
        private val analyticsEvents: AnalyticEvents
) : ViewModel() {

    /**
     * Set only by a successful loadUserState; it stays null until then.
     */
    var lastSecurityTask: LastSecurityTask? = null
    /**
     * Refreshed by loadUserData and by loadUserState, but not by loadBusinessTypeInfo, which only
     * posts to userLiveData.
     */
    var currentUser: UserData? = null

    val stateLiveData = MutableLiveData<ViewState>()
    val errorLiveData = MutableLiveData<String>()
    val attachmentLiveData = MutableLiveData<Attachment>()
    val userLiveData = MutableLiveData<UserData>()
    val completedLiveData = MutableLiveData<Boolean>()
    val rulesLiveData = MutableLiveData<List<Rule>>()
    val agreementUrlLiveData = MutableLiveData<String>()
    val enabledLiveData = MutableLiveData<Boolean>()
    val finesLiveData = MutableLiveData<List<Fine>>()
    val currentOrdersLiveData = MutableLiveData<List<CurrentOrderData>>()
    /**
     * This class only reads this value and never assigns it. uploadAttachment and
     * performOrderAction dereference it with !!, so it must be set first or the call throws before
     * any request starts.
     */
    val currentOrderLiveData = MutableLiveData<CurrentOrderData>()
    /**
     * The setter is private, so callers can only change the value it holds. onPhotoUploadResult
     * reads that value as the comment for a new attachment.
     */
    var attachmentCommentLiveData = MutableLiveData<String>()
        private set
    val serviceTypeLiveData = MutableLiveData<CarServiceType>()

    @SuppressLint("CheckResult")
    fun loadUserData() {
        orderRepository.fetchUserData()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onUserDataStart() }
                .doFinally { onUserDataFinally() }
                .subscribe({ onUserDataResponse(it) }, { onUserDataError(it) })
    }

    @SuppressLint("CheckResult")
    fun loadUserState() {
        // The flatMap runs before observeOn, so mapUserStateResponse, which blocks, runs on the
        // thread where fetchUserState emits, not on the main thread.
        orderRepository.fetchUserState()
                .flatMap { mapUserStateResponse(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onUserStateStart() }
                .doFinally { onUserStateFinally() }
                .subscribe({ onUserStateResult(it) }, { onUserStateError(it) })
    }

    private fun onUserDataFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    /**
     * A successful response with an empty body still sets FinishState, posts null as the user and
     * clears the session id.
     */
    private fun onUserDataResponse(response: Response<BaseResponse<UserData>>) {
        if (response.isSuccessful) {
            currentUser = response.body()?.data
            userLiveData.value = response.body()?.data
            stateLiveData.value = ViewState.FinishState

            // Remember the user's id, or clear it when there is none
            currentUser?._id?.let { sessionStorage.setSessionId(it) } ?: clearSession()
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
            // An unsuccessful response clears the session id as well as reporting the error, so no
            // id from an earlier load survives a failed one.
            clearSession()
        }
    }

    private fun onUserDataError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
        // A network or parsing failure also clears the session id.
        clearSession()
    }

    private fun onUserDataStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    // Loads the documents of every order (blocking) and puts them into the user state
    private fun mapUserStateResponse(
            response: Response<BaseResponse<UserState>>
    ): SingleSource<Pair<Boolean, UserState?>> {
        // Success is passed on to onUserStateResult rather than checked here, so any orders in a
        // failed response's body still get their documents requested.
        val isSuccessful = response.isSuccessful
        val userState = response.body()?.data

        // A missing body or order list becomes an empty list, which makes no document requests and
        // yields an empty orders list.
        val updatedOrders = userState?.orders ?: emptyList()

        // flatMapSingle merges results as they arrive, so the list follows completion order: with
        // orders A and B, if B's documents return first the list is [B, A]. If any document
        // request fails, iterating the blocking iterable throws, the outer flatMap fails, and
        // onUserStateError reports connection_error.
        val ordersWithDocs = Observable.fromIterable(updatedOrders)
                .flatMapSingle { order -> loadOrderDocuments(order) }
                .blockingIterable()
                .toList()

        // A null userState gives (isSuccessful, null), and onUserStateResult then posts nothing
        // but the state change.
        return Single.just(isSuccessful to userState?.copy(orders = ordersWithDocs))
    }

    private fun loadOrderDocuments(order: CurrentOrderData): SingleSource<CurrentOrderData> {
        // Each order triggers its own request keyed by its _id. The result is a copy, so the order
        // instances in the fetched state are not changed.
        return orderRepository.fetchOrderDocuments(order._id)
                .map { mergeOrderDocuments(order, it) }
    }

    private fun mergeOrderDocuments(
            order: CurrentOrderData,
            response: Response<BaseResponse<OrderDocumentsResponse>>
    ): CurrentOrderData {
        // Missing document data, such as a failed response with no body, turns both URLs into
        // empty strings rather than failing the load.
        val data = response.body()?.data
        return order.copy(
                osagoUrl = data?.osago.orEmpty(),
                transferAcceptanceUrl = data?.transferAcceptance.orEmpty()
        )
    }

    private fun onUserStateStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    private fun onUserStateFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onUserStateResult(result: Pair<Boolean, UserState?>) {
        // On success with a null state, no user or orders are posted, but FinishState is still
        // set.
        if (result.first) {
            result.second?.let { userState ->
                lastSecurityTask = userState.lastSecurityTask
                currentUser = userState.user
                userLiveData.value = userState.user
                currentOrdersLiveData.value = userState.orders
            }
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onUserStateError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun clearSession() {
        sessionStorage.setSessionId(null)
    }

    @SuppressLint("CheckResult")
    fun uploadAttachment(
            request: AttachmentsRequest,
            callback: () -> Unit
    ) {
        // The !! is evaluated while the call is built, so a missing current order throws here on
        // the caller's thread, with no loading state shown.
        orderRepository.uploadAttachments(
                currentOrderLiveData.value!!._id,
                request
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onAttachmentUploadStart() }
                .doFinally { onAttachmentUploadFinally() }
                .subscribe(
                        { onAttachmentUploadResult(callback, it) },
                        { onAttachmentUploadError(it) }
                )
    }

    private fun onAttachmentUploadFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onAttachmentUploadResult(
            callback: () -> Unit,
            response: Response<out Any>
    ) {
        // Analytics depend on the current order's status when the response arrives: DELIVERED and
        // IN_RENT each send their own event, and any other status or a null status sends none.
        if (response.isSuccessful) {
            currentOrderLiveData.value?.status?.let {
                when (it) {
                    STATUS_ANY.DELIVERED -> {
                        analytics.send(analyticsEvents.deliveredProblemsScreen())
                    }

                    STATUS_ANY.IN_RENT -> {
                        analytics.send(analyticsEvents.damageRentSentScreen())
                    }

                    else -> {
                    }
                }

            }

            // Runs on the main thread, only for a successful response, and before doFinally sets
            // NormalState. No FinishState is set for this call.
            callback.invoke()
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onAttachmentUploadError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onAttachmentUploadStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun performOrderAction() {
        // Only success or failure of fetchOrderInfo matters here: the response body is ignored,
        // and a success just sets completedLiveData to true.
        orderRepository.fetchOrderInfo(currentOrderLiveData.value!!._id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onOrderActionStart() }
                .doFinally { onOrderActionFinally() }
                .subscribe(
                        { onOrderActionResult(it) },
                        { onOrderActionError(it) }
                )
    }

    private fun onOrderActionFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onOrderActionResult(response: Response<out Any>) {
        if (response.isSuccessful) {
            completedLiveData.value = true
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onOrderActionError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onOrderActionStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun loadBusinessTypeInfo(type: BusinessType) {
        // The result goes only to userLiveData. currentUser and the session id are left as they
        // were.
        orderRepository.fetchUserDataByType(type)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onBusinessTypeStart() }
                .doFinally { onBusinessTypeFinally() }
                .subscribe(
                        { onBusinessTypeResult(it) },
                        { onBusinessTypeError(it) }
                )
    }

    private fun onBusinessTypeFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onBusinessTypeResult(response: Response<BaseResponse<UserData>>) {
        if (response.isSuccessful) {
            userLiveData.value = response.body()?.data
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onBusinessTypeError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onBusinessTypeStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun changeServiceType(orderId: String, type: CarServiceType) {
        // A successful response posts the requested type itself, not anything read from the
        // response.
        carServiceRepository.startService(orderId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onServiceTypeStart() }
                .doFinally { onServiceTypeFinally() }
                .subscribe(
                        { onServiceTypeResult(type, it) },
                        { onServiceTypeError(it) }
                )
    }

    private fun onServiceTypeFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onServiceTypeResult(
            type: CarServiceType,
            response: Response<out Any>
    ) {
        if (response.isSuccessful) {
            serviceTypeLiveData.value = type
            stateLiveData.value = ViewState.FinishState
        } else {
            // Unlike the other handlers, a failed response's error body is parsed with gson for a
            // message, falling back to unknown_error.
            errorLiveData.value = parseErrorMessage(
                    response,
                    gson,
                    resources.getString(R.string.unknown_error)
            )
        }
    }

    private fun onServiceTypeError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onServiceTypeStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun uploadPhoto(filePath: String) {
        userRepository.uploadAttachment(filePath)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onPhotoUploadStart() }
                .doFinally { onPhotoUploadFinally() }
                .subscribe(
                        { onPhotoUploadResult(it) },
                        { onPhotoUploadError(it) }
                )
    }

    private fun onPhotoUploadFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onPhotoUploadResult(
            response: Response<BaseResponse<Attachment>>
    ) {
        if (response.isSuccessful) {
            // apply changes the returned attachment in place. The comment is whatever
            // attachmentCommentLiveData holds when the response arrives, not when the upload
            // started, and the type is always "image". A successful body that is empty posts null.
            val attachment = response.body()?.data?.apply {
                comment = attachmentCommentLiveData.value
                type = "image"
            }
            // This call sets no FinishState, so observers see only LoadingState and then
            // NormalState.
            attachmentLiveData.value = attachment
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onPhotoUploadError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onPhotoUploadStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun loadAgreement() {
        // Uses the same fetchRules request as loadRules but keeps only one URL from the result.
        orderRepository.fetchRules()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onAgreementStart() }
                .doFinally { onAgreementFinally() }
                .subscribe(
                        { onAgreementResult(it) },
                        { onAgreementError(it) }
                )
    }

    private fun onAgreementFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onAgreementResult(
            response: Response<BaseResponse<List<Rule>>>
    ) {
        if (response.isSuccessful) {
            // URL of the car rent agreement among the rules
            val agreementUrl = response.body()?.data?.firstOrNull {
                it.type == "CAR_RENT_AGREEMENT"
            }?.url

            agreementUrlLiveData.value = agreementUrl
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onAgreementError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onAgreementStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    @SuppressLint("CheckResult")
    fun loadRules() {
        // Posts the full rules list unfiltered. An empty body posts null.
        orderRepository.fetchRules()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRulesStart() }
                .doFinally { onRulesFinally() }
                .subscribe(
                        { onRulesResult(it) },
                        { onRulesError(it) }
                )
    }

    private fun onRulesFinally() {
        stateLiveData.value = ViewState.NormalState
    }

    private fun onRulesResult(
            response: Response<BaseResponse<List<Rule>>>
    ) {
        if (response.isSuccessful) {
            rulesLiveData.value = response.body()?.data
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun onRulesError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }

    private fun onRulesStart() {
        stateLiveData.value = ViewState.LoadingState
    }

    companion object
}
