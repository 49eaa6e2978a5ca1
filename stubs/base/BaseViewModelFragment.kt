// Stand-in for the identity-verification SDK's base screen (its core module is not in the tree):
// inflates the screen's layout, gives it the SDK's ServiceLocator and the host's back handling.
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSHostActivity

abstract class BaseViewModelFragment<VM : BaseViewModel> : Fragment() {

    abstract val viewModel: VM

    abstract fun getLayoutId(): Int

    val serviceLocator: ServiceLocator
        get() = checkNotNull(SNSMobileSDK.sdk) { "The SDK is not launched" }.serviceLocator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /** The host passes the back press here: back to the previous screen, or the SDK closes. */
    open fun onBackPressed() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            (activity as? SNSHostActivity)?.close()
        }
    }

    open fun onFinish() {}

    fun getLocalizedText(id: Int): CharSequence = requireContext().getText(id)

    fun getLocalizedString(id: Int): String = requireContext().getString(id)

    open fun onDismissRequested() {}
}
