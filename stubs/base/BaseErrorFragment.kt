// Stand-in for the identity-verification SDK's error screen base and its view model (its core module
// is not in the tree). The screen's button either ends the SDK with the screen's result or, for a
// network error, goes back to the step that failed; links in the text open in the browser.
package base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Error
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import result.CompletionResult
import state.ErrorState

abstract class BaseErrorViewModel : ViewModel() {

    enum class Action { Return, Retry }

    val action = MutableLiveData<Action>()
    val url = MutableLiveData<String>()

    abstract fun createDefaultError(): Error

    fun returnResult() {
        action.value = Action.Return
    }

    fun onButtonClick() {
        action.value = Action.Retry
    }

    fun openUrl(url: String) {
        this.url.value = url
    }
}

abstract class BaseErrorFragment<VM : BaseErrorViewModel> : Fragment() {

    abstract fun getLayoutId(): Int

    abstract val viewModel: VM

    open fun createError(): CompletionResult = CompletionResult.Failure(viewModel.createDefaultError().exception)

    open val errorState: ErrorState get() = ErrorState.Back()

    val serviceLocator: ServiceLocator
        get() = checkNotNull(SNSMobileSDK.sdk) { "The SDK is not launched" }.serviceLocator

    fun serviceLocator(): ServiceLocator = serviceLocator

    fun text(id: Int): CharSequence = requireContext().getText(id)

    fun string(id: Int): String = requireContext().getString(id)

    fun str(id: Int): String = requireContext().getString(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.action.observe(viewLifecycleOwner) { action ->
            when (action) {
                BaseErrorViewModel.Action.Retry -> (activity as? SNSAppActivity)?.retry(errorState)
                else -> (activity as? SNSAppActivity)?.finish(createError())
            }
        }
        viewModel.url.observe(viewLifecycleOwner) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        }
    }
}
