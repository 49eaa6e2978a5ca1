/*
 * Sends a feedback message through the authorized API client and reports the outcome to the UI
 * through the viewState and errorMessage LiveData fields. sendFeedback subscribes to the
 * repository call and moves results to the main thread. It sets the loading state when subscribed
 * and the normal state in doFinally. The response goes to onSendSuccess and any throwable goes to
 * onSendError. Only a successful HTTP response marks the flow finished and invokes the caller's
 * callback; every other outcome only posts an error string.
 */
package carsharing.anytime.presentation.app

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import app.repository.AuthorizedApiClient
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.FeedbackMessage
import carsharing.anytime.presentation.entities.ViewState
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedbackViewModel(
    private val repository: AuthorizedApiClient,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    val viewState = MutableLiveData<ViewState>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Public and mutable; within this class it is only reset to -1 after a successful send.
     */
    var currentPosition: Int = -1
    var finished = false

    @SuppressLint("CheckResult")
    fun sendFeedback(message: FeedbackMessage, onSuccess: () -> Unit) {
        repository.sendFeedback(message)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showLoading()
            }
            .doFinally {
                showNormalState()
            }
            .subscribe(
                {
                    onSendSuccess(it, onSuccess)
                },
                {
                    onSendError(it)
                })
    }

    private fun showLoading() {
        viewState.value = ViewState.LoadingState
    }

    private fun showNormalState() {
        viewState.value = ViewState.NormalState
    }

    private fun onSendSuccess(response: Response<*>, onSuccess: () -> Unit) {
        // Retrofit treats 2xx codes as successful, so a 500 reply reaches the else branch and
        // shows unknown_error instead of finishing.
        if (response.isSuccessful) {
            finished = true
            currentPosition = -1
            viewState.value = ViewState.FinishState
            onSuccess.invoke()
        } else {
            errorMessage.value = resourceProvider.getString(R.string.unknown_error)
        }
    }

    private fun onSendError(throwable: Throwable) {
        // The throwable's type is ignored, so every transport or parsing failure gets the same
        // connection_error text.
        errorMessage.value = resourceProvider.getString(R.string.connection_error)
    }
}
