/*
 * Loads car models and rules over the network and publishes them to the UI through LiveData. Each
 * load switches results to the main thread, sets LoadingState on subscribe, sets FinishState and
 * the data on a successful response, and sets NormalState in doFinally once the call ends. Both
 * loads share viewState and errorMessage, so concurrent loads overwrite each other's state. All
 * subscriptions are held in one CompositeDisposable that is cleared when the ViewModel is cleared.
 */
package carsharing.anytime.presentation.discount

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.AppInfoApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.presentation.entities.ViewState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

class DiscountViewModel(
    private val resources: ResourceProvider,
    private val serviceApi: AppInfoApi
) : ViewModel() {
    private val viewState = MutableLiveData<ViewState>()
    private val errorMessage = MutableLiveData<String>()
    private val rules = MutableLiveData<List<Rule>>()
    private val costs = MutableLiveData<List<Pair<String, String>>>()
    /**
     * Holds every network subscription so that onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * The casts expose read-only LiveData, so only this class can post values.
     */
    fun getRules() = rules as LiveData<List<Rule>>
    fun getCosts() = costs as LiveData<List<Pair<String, String>>>
    fun getViewState() = viewState as LiveData<ViewState>
    fun getErrorMessage() = errorMessage as LiveData<String>

    // loading models

    @SuppressLint("CheckResult")
    fun loadModels() {
        disposables.add(serviceApi.fetchModels()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showModelsLoading)
            .doFinally(::showModelsDone)
            .subscribe(::handleModelsResponse, ::showModelsError))
    }

    /**
     * Only models with a pricePerKm produce an entry, as a name and formatted cost pair, and the
     * list is sorted before publishing.
     */
    private fun handleModelsResponse(r: Response<BaseResponse<List<Model>>>) {
        if (r.isSuccessful) {
            val newCosts = mutableListOf<Pair<String, String>>()
            r.body()?.data?.forEach {
                if (it.pricePerKm != null) {
                    // The price is converted to a whole number before it is formatted into the
                    // cost string.
                    val priceInt = it.pricePerKm.toInt()
                    newCosts.add(Pair(it.name, resources.getString(R.string.cost_value, priceInt)))
                }
            }
            // Sorting must happen before costs.value is assigned, because observers receive the
            // list immediately.
            newCosts.sortWith(Comparator { t, t2 ->
                compareCosts(
                    t,
                    t2
                )
            })
            costs.value = newCosts
            viewState.value = ViewState.FinishState
        } else {
            // A non-success HTTP response yields the generic error, and doFinally still resets the
            // state to NormalState.
            errorMessage.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun showModelsLoading(d: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun showModelsDone() {
        viewState.value = ViewState.NormalState
    }

    private fun showModelsError(e: Throwable) {
        // A thrown error, such as a network failure, maps to the connection message instead of the
        // generic one.
        errorMessage.value = resources.getString(R.string.connection_error)
    }

    /**
     * Orders by comparing the formatted cost strings as text, not as numbers, and breaks ties by
     * lowercase name in the default locale. For equal costs, "golf" sorts before "Polo".
     */
    private fun compareCosts(t: Pair<String, String>, t2: Pair<String, String>): Int {
        return if (t.second <= t2.second) {
            if (t.second == t2.second) {
                t.first.lowercase(Locale.getDefault()).compareTo(t2.first.lowercase(Locale.getDefault()))
            } else {
                -1
            }
        } else {
            1
        }
    }

    // loading rules

    @SuppressLint("CheckResult")
    fun loadRules() {
        disposables.add(serviceApi.fetchRules()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(::showRulesLoading)
            .doFinally(::showRulesDone)
            .subscribe(::handleRulesResponse, ::showRulesError))
    }

    private fun handleRulesResponse(r: Response<BaseResponse<List<Rule>>>) {
        if (r.isSuccessful) {
            // A null body or null data publishes null to observers.
            rules.value = r.body()?.data
            viewState.value = ViewState.FinishState
        } else {
            errorMessage.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun showRulesLoading(d: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun showRulesDone() {
        viewState.value = ViewState.NormalState
    }

    private fun showRulesError(e: Throwable) {
        errorMessage.value = resources.getString(R.string.connection_error)
    }

    override fun onCleared() {
        // Disposing here stops callbacks from writing LiveData after the ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }
}
