/*
 * Collects a free-text review and sends it, together with the star count the activity put in the
 * shared `FeedbackViewModel`. On success it calls the host's `onBackPressed`, which pops this
 * fragment from the back stack. The host must implement `FeedbackListener`, or attaching fails.
 */
package carsharing.anytime.presentation.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import carsharing.anytime.R
import carsharing.anytime.base.BaseFragment
import carsharing.anytime.datasource.entities.FeedbackMessage

import kotlinx.android.synthetic.main.fragment_send_feedback.view.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SendFeedbackFragment : BaseFragment() {

    interface FeedbackListener {

    }

    companion object Factory {
        fun createFragment() = SendFeedbackFragment()
    }

    private var listener: FeedbackListener? = null

    private val viewModel: FeedbackViewModel by sharedViewModel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not a `FeedbackListener` throws a `RuntimeException`, so
        // this fragment only works inside such a host.
        if (context is FeedbackListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The message is built at click time from the current text and `currentPosition`; this
        // code does no check, so empty text is passed along as it is.
        view.btn_send_feedback.setOnClickListener{
            // `activity` is null once detached, in which case success does nothing; otherwise the
            // back press pops this fragment.
            viewModel.sendFeedback(FeedbackMessage(
                    view.et_review.text.toString(),
                    viewModel.currentPosition
            ), onSuccess = {
                activity?.onBackPressed()
            })
        }
    }
}
