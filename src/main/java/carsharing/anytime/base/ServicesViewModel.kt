/*
 * A ViewModel that loads car services for a token through CarServiceApi and publishes the list, a
 * ViewState and an error message as LiveData. The result is observed on the main thread:
 * subscribing sets LoadingState, each outcome sets its own values, and doFinally sets NormalState.
 */
package carsharing.anytime.base

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import app.repository.CarServiceApi
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.ServiceItem
import carsharing.anytime.datasource.entities.ServicesData
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.presentation.entities.ViewState
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

class ServicesViewModel(
    private val repository: CarServiceApi,
    private val resources: ResourceProvider
) : ViewModel() {

    private val _services = MutableLiveData<List<ServiceItem>>()
    /**
     * Returns the backing _services object itself.
     */
    val services: MutableLiveData<List<ServiceItem>>
        get() = _services

    val state = MutableLiveData<ViewState>()
    val error = MutableLiveData<String>()

    private fun showLoading() {
        state.value = ViewState.LoadingState
    }

    private fun hideLoading() {
        state.value = ViewState.NormalState
    }

    /**
     * A successful response fills the list, and a non-successful one sets the unknown-error
     * message. Either way the state then goes Loading → Finish, and doFinally then sets Normal.
     */
    private fun handleResponse(response: Response<*>) {
        if (response.isSuccessful) {
            val body = response.body() as BaseResponse<ServicesData>?
            _services.value = body?.data!!.services
        } else error.value = resources.getString(R.string.unknown_error)
        state.value = ViewState.FinishState
    }

    /**
     * A failure sets only the connection-error message and never sets FinishState, so the state
     * goes Loading → Normal.
     */
    private fun handleError(t: Throwable) {
        error.value = resources.getString(R.string.connection_error)
    }

    @SuppressLint("CheckResult")
    fun loadServices(token: String) {
        repository.getServicesData(token)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .subscribe({ handleResponse(it) }, { handleError(it) })
    }
}
