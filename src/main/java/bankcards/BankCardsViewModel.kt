/*
 * Backs a bank-card screen. Each request method subscribes to a ProfileApi call, and private
 * callbacks turn the Retrofit Response or the error into LiveData updates for the card list,
 * transactions, bind-form URL, one-shot messages and a completion signal. Card loading,
 * transaction loading and email binding all write the one shared viewState, so overlapping
 * requests overwrite each other's loading states. Setting a default card and unbinding rewrite the
 * cached _bankCards list, so they only change what observers see once loadBankCards has filled it.
 * Depending on the request, a failure is reported as a message or only written to the log.
 */
package bankcards

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ProfileApi
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.datasource.entities.BuyTimesResponse
import carsharing.anytime.datasource.entities.Transactions
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.UEmail
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Event
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Every callback writes LiveData with setValue, so callers and callbacks must be on the main
 * thread; each request chain observes on AndroidSchedulers for this reason.
 */
class BankCardsViewModel(private val api: ProfileApi) : ViewModel() {
    private val _formUrl = MutableLiveData<String>()
    private val _bankCards = MutableLiveData<List<BankCard>>()
    private val _transactions = MutableLiveData<List<Transactions>>()
    private val _userData = MutableLiveData<UserData>()
    private val _email = MutableLiveData<String>()
    private val _viewState = MutableLiveData<ViewState>()
    private val _messageEvent = MutableLiveData<Event<String>>()
    /**
     * Set to Unit once the logout call in confirmCompletion completes; it carries no data.
     */
    private val _completionEvent = MutableLiveData<Unit>()

    val bankCards: LiveData<List<BankCard>>
        get() = _bankCards
    val formUrl: LiveData<String>
        get() = _formUrl

    val completionEvent: MutableLiveData<Unit>
        get() = _completionEvent

    val viewState: LiveData<ViewState>
        get() = _viewState

    val messageEvent: LiveData<Event<String>>
        get() = _messageEvent

    val transactions: LiveData<List<Transactions>>
        get() = _transactions

    val email: LiveData<String>
        get() = _email

    val userData: LiveData<UserData>
        get() = _userData

    fun confirmCompletion() {
        // Unlike the other requests, this one also subscribes on the io scheduler; the result
        // callbacks still run on the main thread.
        api
            .logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onCompletionConfirmed, ::onCompletionError)
    }


    @SuppressLint("CheckResult")
    fun requestBindCardForm() {
        // The response goes to onBindFormResponse. A network error is only logged, so no message
        // reaches the user, and both loading hooks do nothing.
        api
            .getBuyTimesList()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showBindFormLoading)
            .doFinally(::hideBindFormLoading)
            .subscribe(::onBindFormResponse, ::logBindError)
    }

    @SuppressLint("CheckResult")
    fun loadBankCards() {
        // Observers of viewState see LoadingState on subscribe, then FinishState from
        // onBankCardsLoaded for a successful or an unsuccessful response, then NormalState from
        // doFinally, which runs after the result callback. A connection error gives only
        // LoadingState and NormalState, plus a message.
        api
            .getBankCards()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showBankCardsLoading)
            .doFinally(::hideBankCardsLoading)
            .subscribe(::onBankCardsLoaded, ::onBankCardsLoadError)
    }

    @SuppressLint("CheckResult")
    fun loadTransactions() {
        // Follows the same sequence as loadBankCards, except that an unsuccessful HTTP response
        // posts only a message and sets no FinishState.
        api
            .getTransactions()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showTransactionsLoading)
            .doFinally(::hideTransactionsLoading)
            .subscribe(::onTransactionsLoaded, ::onTransactionsLoadError)
    }

    @SuppressLint("CheckResult")
    fun setDefaultCard(bindingId: String) {
        // Both callbacks capture bindingId. A successful response marks that card default in the
        // cached list, an unsuccessful one posts a message, and a thrown error is only logged
        // together with the id.
        api
            .deleteCard(bindingId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showSetDefaultLoading)
            .doFinally(::hideSetDefaultLoading)
            .subscribe({ onDefaultCardSet(bindingId, it) }, { logSetDefaultError(bindingId, it) })
    }

    @SuppressLint("CheckResult")
    fun setUserData(data: UserData) {
        _userData.value = data
    }

    fun setEmail(email: String){
        _email.value = email
    }

    @SuppressLint("CheckResult")
    fun unbindCard(bindingId: String) {
        // On success the card with this id is filtered out of the cached list. An unsuccessful
        // response posts a message, and an error is only logged.
        api
            .removeCard(bindingId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showUnbindLoading)
            .doFinally(::hideUnbindLoading)
            .subscribe({ onCardUnbound(bindingId, it) }, { logUnbindError(bindingId, it) })
    }


    @SuppressLint("CheckResult")
    fun requestCardBindByEmail(email: UEmail) {
        // Shows LoadingState while the request runs. Only an unsuccessful response or an error
        // produces a message; a successful response changes nothing else.
        api
            .changeEmail(email)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showBindEmailLoading)
            .doFinally(::hideBindEmailLoading)
            .subscribe(::onBindEmailResponse, ::onBindEmailError)
    }


    // No loading state is shown for this request.
    private fun showBindFormLoading(disposable: Disposable) {
    }

    private fun hideBindFormLoading() {
    }

    /**
     * An unsuccessful response is ignored without any message. The body must be a BaseResponse
     * whose data is a BuyTimesResponse. formUrl and errorMessage are each posted when present, so
     * one response can set both. If any cast step fails, data is null and a fixed message is shown
     * instead.
     */
    private fun onBindFormResponse(r: Response<*>) {
        if(r.isSuccessful){
            val data = (r.body() as? BaseResponse<*>)?.data as? BuyTimesResponse
            data?.apply {
                this.formUrl?.let { _formUrl.value = it }
                this.errorMessage?.let { _messageEvent.value = Event(it) }
            }
            if(data == null){
                _messageEvent.value = Event("У вас неверный e-mail!")
            }
        }
    }

    /**
     * hideBindEmailLoading resets this loading state to NormalState when the request ends.
     */
    private fun showBindEmailLoading(disposable: Disposable) {
        _viewState.value = ViewState.LoadingState
    }

    private fun hideBindEmailLoading() {
        _viewState.value = ViewState.NormalState
    }

    private fun onBindEmailResponse(r: Response<*>) {
        if(!r.isSuccessful){
            _messageEvent.value = Event("Что то пошло не так")
        }
    }

    private fun onBindEmailError(e: Throwable) {
        _messageEvent.value = Event("Ошибка соединения")
    }

    private fun logBindError(e: Throwable) {
        Timber.e(e, "Failed binding card")
    }

    private fun showBankCardsLoading(disposable: Disposable) {
        _viewState.value = ViewState.LoadingState
    }

    private fun hideBankCardsLoading() {
        _viewState.value = ViewState.NormalState
    }

    /**
     * On success data is null when the body is not a BaseResponse or its data is not a List, and
     * that null is still posted to bankCards. Both branches set FinishState before doFinally
     * resets viewState to NormalState.
     */
    private fun onBankCardsLoaded(r: Response<*>) {
        if(r.isSuccessful){
            val data = (r.body() as? BaseResponse<*>)?.data as? List<BankCard>
            _bankCards.value = data
            _viewState.value = ViewState.FinishState

        }else{
            _messageEvent.value = Event("Нет привязанных карт")
            _viewState.value = ViewState.FinishState
        }
    }

    private fun onBankCardsLoadError(e: Throwable) {
        _messageEvent.value = Event("Ошибка соединения")

    }

    private fun showTransactionsLoading(disposable: Disposable) {
        _viewState.value = ViewState.LoadingState
    }

    private fun hideTransactionsLoading() {
        _viewState.value = ViewState.NormalState
    }

    /**
     * Uses the same cast rule as onBankCardsLoaded, so a body that doesn't match yields null, and
     * that null is posted to transactions.
     */
    private fun onTransactionsLoaded(r: Response<*>) {
        if(r.isSuccessful){
            val data = (r.body() as? BaseResponse<*>)?.data as? List<Transactions>
            _transactions.value = data
            _viewState.value = ViewState.FinishState
        }else{
            _messageEvent.value = Event("Что то пошло не так")
        }
    }

    private fun onTransactionsLoadError(e: Throwable) {
        _messageEvent.value = Event("Ошибка соединения")
    }

    // No loading state is shown for this request.
    private fun showSetDefaultLoading(disposable: Disposable) {
    }

    private fun hideSetDefaultLoading() {
    }

    private fun onCompletionConfirmed() {
        // Unit is assigned on every success, and LiveData notifies observers again even though the
        // value is equal.
        _completionEvent.value = Unit
    }

    private fun onCompletionError(e: Throwable) {
        _messageEvent.value = Event("Ошибка соединения")
    }

    /**
     * This changes default on the cached BankCard objects in place. Reassigning the list is what
     * notifies observers. Only the matching id becomes default, and every other card is cleared.
     * If nothing is loaded yet, the value stays null.
     */
    private fun onDefaultCardSet(bindingId: String, r: Response<*>) {
        // If the id matches no cached card, every card ends up non-default. Example: cards A
        // (default), B, C with bindingId of B give A false, B true, C false.
        if(r.isSuccessful){
            _bankCards.value = _bankCards.value?.map {
                if (bindingId == it.bindingId) {
                    it.default = true
                } else {
                    it.default = false
                }
                it
            }
        }else {
            _messageEvent.value = Event("Не удалось назначить основную карту")
        }
    }

    private fun logSetDefaultError(bindingId: String, e: Throwable) {
        Timber.e(e, "Failed setting default card. Binding id = $bindingId")
    }

    // No loading state is shown for this request.
    private fun showUnbindLoading(disposable: Disposable) {
    }

    private fun hideUnbindLoading() {
    }

    private fun onCardUnbound(bindingId: String, r: Response<*>) {
        if(r.isSuccessful){
            // Removes every card whose id matches, so duplicates are removed together; the value
            // stays null if cards were never loaded. Example: [A, B, C] with the id of B gives [A,
            // C].
            _bankCards.value = _bankCards.value?.filter { bindingId != it.bindingId }
        }else{
            _messageEvent.value = Event("Не удалось удалить")
        }
    }

    private fun logUnbindError(bindingId: String, e: Throwable) {
        Timber.e(e, "Failed unbinding card. Id = $bindingId")
    }

}
