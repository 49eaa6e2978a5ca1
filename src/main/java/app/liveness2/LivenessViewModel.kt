/*
 * Drives a liveness (selfie) check for a rental order and turns its outcomes into LiveData events
 * for the screen. startVerification runs one UserVerifier round, chosen by a LivenessAction, on an
 * IO thread. handleVerificationResult then starts the next round, reports an error or permission
 * problem, or, on an Ok status, hands over to startOrderFlow. startOrderFlow either stops the rent
 * or loads the order's liveness meta, and the selfie branch uploads a file and then links it to
 * the order's selfie request. Several of these paths read currentOrder, so setCurrentOrder must be
 * called before any of them.
 */
package app.liveness2

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import carsharing.anytime.R
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.entities.splash.SelfieRequest
import carsharing.anytime.presentation.entities.ViewState

import io.reactivex.schedulers.Schedulers

import app.repository.AttachmentApi
import app.repository.RentApi

import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.kyc.domain.entity.LivenessMeta
import ru.belnolor.kyc.domain.entity.LivenessVerificationResult
import ru.belnolor.kyc.domain.interactor.UserVerifier

import app.liveness.LivenessAction

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import io.reactivex.android.schedulers.AndroidSchedulers

class LivenessViewModel(
    private val authRepository: RentApi,
    private val orderRepository: AttachmentApi,
    private val resources: ResourceProvider,
    private val userVerifier: UserVerifier
) : ViewModel() {

    /**
     * Set to LoadingState while a request runs and NormalState after it, and to FinishState when
     * the order flow completes.
     */
    val viewState = MutableLiveData<ViewState>()
    val message = MutableLiveData<String>()
    /**
     * Only ever set to true, and only when the order's selfie request is still pending; otherwise
     * checkSelfieRequired signals retryNeeded.
     */
    val selfieRequired = MutableLiveData<Boolean>()
    val retryNeeded = MutableLiveData<Boolean>()
    /**
     * Fires when the screen should close, either after the rent is stopped or when the order has
     * no liveness meta.
     */
    val closeState = MutableLiveData<Unit>()
    val statusError = MutableLiveData<LivenessMeta>()
    val verificationError = MutableLiveData<LivenessVerificationResult.Error>()
    val permissionDenied = MutableLiveData<Unit>()
    val metaResult = MutableLiveData<LivenessMeta>()

    /**
     * Dereferenced with !! by the session, selfie and Ok-status paths, so it must be set
     * beforehand; uploadSelfie replaces it with a copy whose selfieRequest is null.
     */
    private var currentOrder: CurrentOrderData? = null

    /** The verification rounds, whose Waiting polling ends when the screen's view model is cleared. */
    private val disposables = CompositeDisposable()

    fun setCurrentOrder(
        currentOrder: CurrentOrderData
    ) {
        this.currentOrder = currentOrder
    }

    fun startVerification(
        operation: LivenessAction
    ) {
        // Verify passes the meta's pollingInterval as a Long. Send first submits the result, and
        // only a Sent reply chains a verify call with interval 0 and the meta returned by the
        // send; any other send result is passed on unchanged.
        val flow = when (operation) {
            is LivenessAction.Verify -> userVerifier.verifyResult(
                operation.meta.pollingInterval.toLong(),
                operation.meta
            )
            is LivenessAction.Check -> userVerifier.startCheck(operation.meta)
            is LivenessAction.Send -> userVerifier.sendResult(operation.meta, operation.result)
                .flatMap { result ->
                    when (result) {
                        is LivenessVerificationResult.Sent -> userVerifier.verifyResult(
                            0L,
                            result.meta
                        )
                        else -> Single.just(result)
                    }
                }
        }

        // Results come back on the main thread so the setters below can assign value directly. The
        // two doOnSuccess steps run in order: loading is cleared and endCheck is called before the
        // result is dispatched, which may start the next round.
        disposables.add(flow.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doOnSuccess {
                viewState.value = ViewState.NormalState
                userVerifier.endCheck()
            }
            .doOnSuccess { result ->
                handleVerificationResult(result)
            }
            .subscribe())
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun handleVerificationError(
        error: LivenessVerificationResult.Error
    ) {
        // Each error kind resumes from a different point: Send resends the same result, Verify
        // re-runs verification with the same meta, Unknown restarts from startCheck, and Session
        // skips verification and goes straight to the order flow.
        when (error) {
            is LivenessVerificationResult.Error.Send -> {
                startVerification(
                    operation = LivenessAction.Send(error.meta, error.result)
                )
            }
            is LivenessVerificationResult.Error.Verify -> {
                startVerification(
                    operation = LivenessAction.Verify(error.meta)
                )
            }
            is LivenessVerificationResult.Error.Unknown -> {
                startVerification(
                    operation = LivenessAction.Check(error.meta)
                )
            }
            is LivenessVerificationResult.Error.Session -> {
                startOrderFlow(currentOrder!!)
            }
        }
    }

    fun requestSelfieAttachment(filePath: String) {
        fetchSelfieAttachment(filePath)
    }

    fun checkSelfieRequired() {
        val selfie = currentOrder!!.selfieRequest
        // A selfie is needed only when a request exists and its status equals
        // SelfieRequest.Status.Pending.value; a null request, or any other status, leads to
        // retryNeeded.
        val isSelfieNeeded = selfie != null && selfie.status == SelfieRequest.Status.Pending.value
        if (isSelfieNeeded) selfieRequired.value = true
        else retryNeeded.value = true
    }

    @SuppressLint("CheckResult")
    fun startOrderFlow(order: CurrentOrderData) {
        // When the car must be accepted, the rent is stopped and the screen closes with
        // FinishState, while a failure only shows the connection error. Otherwise the order's
        // liveness meta is loaded.
        if (order.isCarAcceptNeeded) {
            authRepository.stopRent(order._id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.value = ViewState.LoadingState }
                .doFinally { viewState.value = ViewState.NormalState }
                .subscribe(
                    {
                        closeState.value = Unit
                        viewState.value = ViewState.FinishState
                    },
                    {
                        message.value = resources.getString(R.string.connection_error)
                    }
                )
        } else {
            loadLivenessMeta(order._id)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadLivenessMeta(orderId: String) {
        authRepository.fetchLivenessMetaForOrder(orderId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe(
                { resultMeta ->
                    viewState.value = ViewState.FinishState
                    // An empty result means the order has no liveness meta, so the screen is
                    // closed; otherwise the meta goes to metaResult.
                    if (resultMeta.isNull()) {
                        closeState.value = Unit
                    } else {
                        metaResult.postValue(resultMeta.value)
                    }
                },
                {
                    message.value = resources.getString(R.string.connection_error)
                }
            )
    }

    @SuppressLint("CheckResult")
    private fun fetchSelfieAttachment(filePath: String) {
        orderRepository.uploadAttachment(
            filePath
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    val fileUuid = response.body()?.data?.url
                    val order = currentOrder!!
                    val selfieRequest = order.selfieRequest
                    // All three must hold to link the selfie: a successful HTTP response, a selfie
                    // request still on the order, and a url in the body. A response that fails any
                    // of them shows unknown_error, while a transport failure shows
                    // connection_error.
                    if (response.isSuccessful && selfieRequest != null && fileUuid != null) {
                        uploadSelfie(order._id, selfieRequest._id, fileUuid)
                    } else {
                        message.value = resources.getString(R.string.unknown_error)
                    }
                },
                {
                    message.value = resources.getString(R.string.connection_error)
                }
            )
    }

    @SuppressLint("CheckResult")
    private fun uploadSelfie(orderId: String, selfieRequestId: String, uuid: String) {
        authRepository.uploadRentFile(
            orderId,
            selfieRequestId,
            uuid
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        retryNeeded.value = true
                        // With selfieRequest dropped, a later checkSelfieRequired signals
                        // retryNeeded instead of asking for the selfie again.
                        currentOrder = currentOrder!!.copy(
                            selfieRequest = null
                        )
                    } else {
                        message.value = resources.getString(R.string.unknown_error)
                    }
                },
                {
                    message.value = resources.getString(R.string.connection_error)
                }
            )
    }

    /**
     * Sent and any other result not matched below are ignored.
     */
    private fun handleVerificationResult(result: LivenessVerificationResult) {
        when (result) {
            is LivenessVerificationResult.MissedCameraPermission -> permissionDenied.postValue(Unit)
            is LivenessVerificationResult.Error -> verificationError.postValue(result)
            is LivenessVerificationResult.Checked -> when (result.status) {
                // Rounds keep repeating with the returned meta for as long as the status stays
                // Waiting.
                LivenessStatus.Waiting -> startVerification(
                    operation = LivenessAction.Verify(result.meta)
                )
                is LivenessStatus.Error -> statusError.postValue(result.meta)
                LivenessStatus.Ok -> startOrderFlow(
                    currentOrder!!
                )
            }
            else -> Unit
        }
    }
}
