/*
 * Sends one of three remote car commands ("open", "close", "flash") and reports each outcome to
 * the UI through LiveData. Every public method goes through sendCommand, which sets LoadingState
 * on subscribe, hands a response to handleCommandResult or a thrown error to handleCommandError,
 * and sets NormalState in doFinally after that handler has run. A successful response routes its
 * body by command string and then sets FinishState. A non-successful HTTP response and a thrown
 * error both end in errorLiveData, with different messages.
 */
package app.liveness2

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.OpenCarApi
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.presentation.entities.ViewState
import retrofit2.Response
import ru.belnolor.analytics.Analytics
import io.reactivex.android.schedulers.AndroidSchedulers

class CarControlViewModel(
        private val repository: OpenCarApi,
        private val resources: ResourceProvider,
        private val analytics: Analytics,
        private val analyticsEvents: AnalyticEvents
) : ViewModel() {

    /**
     * For a successful command the observer sees LoadingState, then FinishState, then NormalState,
     * because doFinally runs after the success handler; failures skip FinishState.
     */
    val stateLiveData = MutableLiveData<ViewState>()
    val errorLiveData = MutableLiveData<String>()
    /**
     * Receives the body for both "open" and "close", so this value alone does not tell which
     * command produced it.
     */
    val openLiveData = MutableLiveData<Open>()
    val flashLiveData = MutableLiveData<Open>()

    fun close(carId: String) {
        sendCommand(carId, "close")
    }

    fun flash(carId: String) {
        sendCommand(carId, "flash")
    }

    fun open(carId: String) {
        sendCommand(carId, "open")
    }

    @SuppressLint("CheckResult")
    private fun sendCommand(carId: String, command: String) {
        // Results are moved to the main thread because every handler below assigns LiveData.value,
        // which must be set on the main thread.
        repository.openCar(carId, command)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoadingState() }
                .doFinally { showNormalState() }
                .subscribe(
                        { result -> handleCommandResult(command, result) },
                        { throwable -> handleCommandError(throwable) }
                )
    }

    private fun showLoadingState() {
        stateLiveData.value = ViewState.LoadingState
    }

    private fun showNormalState() {
        stateLiveData.value = ViewState.NormalState
    }

    /**
     * The command string must match a branch exactly; any other string posts no data but still
     * sets FinishState. A successful response with no body posts null.
     */
    private fun handleCommandResult(command: String, response: Response<Open>) {
        if (response.isSuccessful) {
            when (command) {
                "open" -> {
                    analytics.send(analyticsEvents.carOpenEvent())
                    openLiveData.value = response.body()
                }
                "close" -> {
                    analytics.send(analyticsEvents.carClosedEvent())
                    openLiveData.value = response.body()
                }
                "flash" -> flashLiveData.value = response.body()
            }
            stateLiveData.value = ViewState.FinishState
        } else {
            errorLiveData.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun handleCommandError(throwable: Throwable) {
        errorLiveData.value = resources.getString(R.string.connection_error)
    }
}
