/*
 * Drives a profile screen over RxJava: each operation subscribes to a repository call, moves
 * results to the Android main thread and publishes outcomes through LiveData fields the view
 * observes. The request methods share viewState and errorMessage. viewState goes to LoadingState
 * on subscribe, FinishState on success and NormalState in doFinally, and errorMessage holds
 * failure text. checkAppUpdate chains into checkToken, which calls loadUserState when a stored
 * token exists, so start-up runs update check, token check, then user state. Push and token
 * methods forward to the Mindbox interactor and ignore its errors.
 */
package presentation.profile

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.AuthRemoteSource
import app.repository.DocumentApi
import app.repository.MultiDriverRepository
import app.repository.ProfileApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.SignDoc
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.ActivityHelper
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * appVersion is the value sent to the app update check.
 */
class ProfileViewModel(
    private val documentRepository: DocumentApi,
    private val userRepository: ProfileApi,
    private val tokenStorage: ActivityHelper,
    private val resources: ResourceProvider,
    private val mindboxInteractor: MindboxInteractor,
    private val pushParser: PushNotificationParser,
    private val signingRepository: MultiDriverRepository,
    private val appUpdateRepository: AuthRemoteSource,
    private val appVersion: String
) : ViewModel() {
    /**
     * Set with value on the main thread. doFinally runs after the subscriber callback, so
     * observers see FinishState immediately followed by NormalState.
     */
    val viewState = MutableLiveData<ViewState>()
    val errorMessage = MutableLiveData<String>()
    val userState = MutableLiveData<UserState>()
    val document = MutableLiveData<Document>()
    val signedDocument = MutableLiveData<SignDoc>()
    /**
     * Unit-valued fields act as one-shot signals; observers react to the emission, not the
     * content.
     */
    val documentLoadedEvent = MutableLiveData<Unit>()
    val tokenMissingEvent = MutableLiveData<Unit>()
    val updateCheckErrorEvent = MutableLiveData<Unit>()
    val appUpdate = MutableLiveData<UserData.AppUpdate>()
    val acceptedMessage = MutableLiveData<String>()

    @SuppressLint("CheckResult")
    fun loadDocument(documentId: String) {
        documentRepository.getDocument(documentId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                // A non-2xx reply is not an Rx error. It lands here and shows the hard-coded
                // profile-completion message, while transport failures go to the error branch
                // below.
                if (it.isSuccessful) {
                    document.value = it.body()?.data
                    viewState.value = ViewState.FinishState
                } else {
                    errorMessage.value = "Завершите заполнение профиля"
                }
            }, {
                errorMessage.value = "Ошибка соединения"
                Timber.e(it, "Failed loading document. Document id = $documentId")
            })
    }

    @SuppressLint("CheckResult")
    fun loadUserState() {
        userRepository.getUserState()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                if (it.isSuccessful) {
                    // A successful reply with no data leaves userState untouched but still reports
                    // FinishState.
                    it.body()?.data?.let {
                        userState.value = it
                    }
                    viewState.value = ViewState.FinishState
                } else {
                    errorMessage.value = resources.getString(R.string.unknown_error)
                }
            }, {
                errorMessage.value = resources.getString(R.string.connection_error)
                Timber.e(it, "Failed loading user state")
            })
    }


    fun onPushClicked(remoteMessage: Bundle) {
        val notification = pushParser.parsePayload(remoteMessage)
        val uniqueKey = notification.uniqueKey
        // Click info is sent only when the parsed payload has a unique key, and the empty error
        // consumer discards failures.
        if (uniqueKey != null) {
            mindboxInteractor.sendClickInfo(uniqueKey, null).subscribeOn(Schedulers.io()).subscribe({}, {})
        }
    }

    fun resendToken(newToken: String) {
        val completable = mindboxInteractor.resendTokenIfNeeded(newToken).subscribeOn(Schedulers.io())
        // onErrorComplete turns any failure into completion, so a failed resend is dropped.
        completable.onErrorComplete().subscribe()
    }

    fun checkAppUpdate() {
        appUpdateRepository.checkForAppUpdate(appVersion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-null shouldUserUpdateApp is posted for the view and stops the chain here;
                // postValue delivers it on a later main-thread pass.
                if (it.value?.shouldUserUpdateApp != null) {
                    appUpdate.postValue(it.value?.shouldUserUpdateApp)
                }
                // Without a pending update, continue with the stored session
                if (it.isNull() || it.value?.shouldUserUpdateApp == null) {
                    checkToken()
                }
            }, {
                // A failed update check only raises updateCheckErrorEvent, and checkToken is not
                // reached.
                updateCheckErrorEvent.value = Unit
            })
    }

    /**
     * confirmDocument and saveDocument differ only in the repository call; both report success
     * through documentLoadedEvent.
     */
    fun confirmDocument(id: String) {
        signingRepository.confirmSuccessful(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                viewState.value = ViewState.FinishState
                documentLoadedEvent.value = Unit
            }, {
                // A DataError's own message is shown; any other throwable falls back to the
                // unknown_error resource string.
                errorMessage.value = if (it is DataError) {
                    it.message
                } else {
                    resources.getString(R.string.unknown_error)
                }
            })
    }

    fun saveDocument(id: String) {
        signingRepository.confirmRequest(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                viewState.value = ViewState.FinishState
                documentLoadedEvent.value = Unit
            }, {
                errorMessage.value = if (it is DataError) {
                    it.message
                } else {
                    resources.getString(R.string.unknown_error)
                }
            })
    }


    fun checkToken() {
        // An empty stored token raises tokenMissingEvent instead of making any request; postValue
        // lets this be called from any thread.
        if (tokenStorage.token.isEmpty()) {
            tokenMissingEvent.postValue(Unit)
        } else {
            // The stored token is copied into TokenHolder before loadUserState starts its request.
            TokenHolder.token = tokenStorage.token
            loadUserState()
        }
    }

    @SuppressLint("CheckResult")
    fun signDocument(documentId: String) {
        documentRepository.signDocument(documentId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.value = ViewState.LoadingState }
            .doFinally { viewState.value = ViewState.NormalState }
            .subscribe({
                // Same split as loadDocument: a non-2xx reply shows the profile-completion
                // message, and signedDocument stays unchanged.
                if (it.isSuccessful) {
                    signedDocument.value = it.body()?.data
                    viewState.value = ViewState.FinishState
                } else {
                    errorMessage.value = "Завершите заполнение профиля"
                }
            }, {
                errorMessage.value = "Ошибка соединения"
                Timber.e(it, "Failed signing document. Document id = $documentId")
            })
    }
}
