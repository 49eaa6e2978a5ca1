/*
 * Loads one geo zone through the repository and publishes the outcome to three LiveData fields: a
 * view state, the parsed GeoJson and an error text. Each request is kept in a composite
 * disposable, which is cleared when the view model is.
 */
package carsharing.anytime.presentation.zone_area

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.GeoZoneApi
import carsharing.anytime.datasource.entities.zone.GeoJson
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.presentation.entities.ViewState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

class ZoneViewModel(private val repository: GeoZoneApi) : ViewModel() {

    val viewState: MutableLiveData<ViewState> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val geoJson: MutableLiveData<GeoJson> = MutableLiveData()

    private val disposables = CompositeDisposable()

    private fun showLoading(d: Disposable) {
        viewState.value = ViewState.LoadingState
    }

    private fun showNormal() {
        viewState.value = ViewState.NormalState
    }

    private fun handleZoneResponse(response: Response<BaseResponse<GeoJson>>) {
        when {
            response.isSuccessful -> {
                // A successful response with no body stores null and still moves to the finish
                // state.
                geoJson.value = response.body()?.data as GeoJson?
                viewState.value = ViewState.FinishState
            }
            else -> {
                errorMessage.value = "Неизвестная ошибка"
            }
        }
    }

    private fun handleError(t: Throwable) {
        errorMessage.value = "Ошибка соединения"
    }

    /**
     * This must be called on the main thread, because doOnSubscribe sets the loading state on the
     * thread that subscribes. Results are observed on the main thread. On success the state goes
     * Loading, then Finish, then Normal, because doFinally runs after the result handler. A failed
     * response or a thrown error leaves only the message followed by Normal.
     */
    @SuppressLint("CheckResult")
    fun loadZone(id: String) {
        disposables.add(repository.getGeoJson(id)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading(it) }
            .doFinally { showNormal() }
            .subscribe({ handleZoneResponse(it) }, { handleError(it)}))
    }

    override fun onCleared() {
        // Disposing requests that are still running stops late results from reaching the LiveData
        // fields. Disposal also triggers doFinally.
        disposables.clear()
        super.onCleared()
    }
}
