/*
 * Loads the user's past orders and unpaid fines into LiveData, and pays a fine by its id. Every
 * request is observed on the main thread. A non-successful HTTP answer goes to onFailed, which
 * publishes either the parsed ErrorResponse or a fixed message. An error thrown by the call itself
 * publishes the connection message instead. Only load moves state between loading and normal.
 */
package viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.CurrentOrdersApi
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.presentation.entities.ViewState
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Response

/**
 * Booking history screen: past orders (users/me/orderHistory) and unpaid fines (users/me/penalties).
 */
class BookingHistoryViewModel(private val api: CurrentOrdersApi) : ViewModel() {
    /**
     * Only the orders request drives this value: LoadingState on subscribe, then NormalState when
     * it ends either way. Fines can therefore still be loading after NormalState is shown.
     */
    private val state = MutableLiveData<ViewState>()
    private val message = MutableLiveData<String>()
    private val error = MutableLiveData<ErrorResponse>()
    private val orders = MutableLiveData<List<CurrentOrderData>>()
    private val fines = MutableLiveData<List<Fine>>()

    fun state(): LiveData<ViewState> = state
    fun message(): LiveData<String> = message
    fun error(): LiveData<ErrorResponse> = error
    fun orders(): LiveData<List<CurrentOrderData>> = orders
    fun fines(): LiveData<List<Fine>> = fines

    @SuppressLint("CheckResult")
    fun load() {
        // A successful answer without a body or data sets an empty list, not null.
        api.fetchCurrentOrders()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { state.value = ViewState.LoadingState }
            .doFinally { state.value = ViewState.NormalState }
            .subscribe({ response ->
                if (response.isSuccessful) orders.value = response.body()?.data.orEmpty()
                else onFailed(response)
            }, ::onConnectionError)
        // Fines are requested here as well, independent of the orders result.
        loadFines()
    }

    /**
     * Pays the fine with this id through penalties/{id}/pay; the fine list is reloaded after it.
     * A refused payment goes to error(), where the screen offers to add a card.
     */
    @SuppressLint("CheckResult")
    fun updateCaption(fineId: String) {
        api.closeOrder(fineId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) loadFines()
                else onFailed(response)
            }, ::onConnectionError)
    }

    @SuppressLint("CheckResult")
    private fun loadFines() {
        api.fetchFines()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) fines.value = response.body()?.data.orEmpty()
                else onFailed(response)
            }, ::onConnectionError)
    }

    /**
     * A body that is null, is not JSON, or parses without an error field falls back to the fixed
     * message. Only a parsed response whose error field is set reaches error(), which is where the
     * screen decides what to offer.
     */
    private fun onFailed(response: Response<*>) {
        val body = response.errorBody()?.string()
        // runCatching turns a Gson parse exception into null, so bad JSON cannot crash the
        // callback.
        val parsed = runCatching { Gson().fromJson(body, ErrorResponse::class.java) }.getOrNull()
        if (parsed?.error != null) error.value = parsed else message.value = "Что то пошло не так"
    }

    private fun onConnectionError(e: Throwable) {
        message.value = "Ошибка соединения"
    }
}
