/*
 * Shows the signed-in user's email in an editable field and sends every edit to a
 * `BankCardsViewModel` scoped to the host activity, so other screens using the same owner see the
 * same state. After the view is created it observes `userData`, which fills the field and shows or
 * hides the label and hint. It also attaches an email validator and a text watcher. The observer
 * is registered before the watcher, but `setText` in `updateEmail` also passes through that
 * watcher, so a loaded email is sent straight back to `setEmail`.
 */
package carsharing.anytime.presentation.profile.email

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import bankcards.BankCardsViewModel
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.ext.isValidEmail
import carsharing.anytime.ext.validate

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class EmailFragment : Fragment() {

    /**
     * `requireActivity()` runs on first access, so this must not be read before the fragment is
     * attached. Using the activity as owner means the same view model instance is reused across
     * fragments of that activity.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BankCardsViewModel>(owner = { ViewModelOwner.from(requireActivity(), requireActivity()) })
    }

    /**
     * The observer is held in a field and bound to `viewLifecycleOwner`, so it is removed when the
     * view is destroyed and re-added on the next `onViewCreated`.
     */
    private val emailObserver = Observer<UserData> {
        updateEmail(it)
    }

    private fun updateEmail(profileData: UserData?) {
        // With no user data only the label and hint are hidden; the input keeps whatever text it
        // already had.
        if (profileData == null) {
            requireView().findViewById<TextView>(ResourceIds.emailLabel).visibility = View.GONE
            requireView().findViewById<TextView>(ResourceIds.emailHint).visibility = View.GONE
        } else {
            // This goes through the text watcher added in `onViewCreated`, which calls `setEmail`
            // with the same value.
            requireView().findViewById<AppCompatEditText>(ResourceIds.emailInput).setText(profileData.email)

            requireView().findViewById<TextView>(ResourceIds.emailLabel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.emailHint).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.userData.observe(viewLifecycleOwner, emailObserver)

        // The check passes `isValidEmail` and the message to the `validate` extension; this
        // fragment does not read the result.
        requireView().findViewById<EditText>(ResourceIds.emailInput).validate(
            validator = { it.isValidEmail() },
            message = "Valid email address required"
        )

        requireView().findViewById<AppCompatEditText>(ResourceIds.emailInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each change sends the whole current text, not just the edited part.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.setEmail(s.toString())
            }
        })
    }
}
