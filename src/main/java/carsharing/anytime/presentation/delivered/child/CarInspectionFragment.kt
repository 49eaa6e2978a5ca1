/*
 * Drives acceptance through LivenessViewModel's LiveData: metadata starts a verification, each
 * error opens a retry dialog, a required selfie opens the photo screen whose result is sent back
 * as an attachment, and closing finishes the activity. Both view models are created lazily by
 * helper function objects that receive this fragment. The companion accessors let such helpers
 * reach the private view model and order.
 */
package carsharing.anytime.presentation.delivered.child

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.liveness.LivenessAction
import app.liveness2.CarControlViewModel
import app.liveness2.LivenessViewModel
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.concierge.ConciergePhotoActivity
import carsharing.anytime.presentation.entities.ViewState
import org.koin.core.parameter.parametersOf

/**
 * Car acceptance of a delivered order: the order flow either accepts the car at once or first
 * runs the face liveness check; each failed step offers a retry.
 */
class CarInspectionFragment : Fragment() {

    /**
     * The activity is passed as a definition parameter, matching LivenessViewModelDefinition,
     * which reads a FragmentActivity at index 0. It is first accessed in onViewCreated, when the
     * activity is attached.
     */
    private val livenessViewModel: LivenessViewModel by lazy(
        CarInspectionLivenessViewModel(this, null, null, CarInspectionFragmentOwner(this)) { parametersOf(requireActivity()) }
    )
    private val carViewModel: CarControlViewModel by lazy(
        CarInspectionCarControlViewModel(this, null, null, CarInspectionSavedOwner(this), null)
    )

    /**
     * Null unless the fragment came from newInstance, in which case the !! uses below throw.
     */
    private var currentOrder: CurrentOrderData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentOrder = arguments?.getSerializable(ORDER_DATA) as CurrentOrderData?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_car_inspection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order is set before any observer is registered, so every flow step below works on
        // it.
        livenessViewModel.setCurrentOrder(currentOrder!!)

        // The progress bar shows only for LoadingState; every other state hides it.
        livenessViewModel.viewState.observe(viewLifecycleOwner) { state ->
            view.findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (state == ViewState.LoadingState) View.VISIBLE else View.GONE
        }
        livenessViewModel.message.observe(viewLifecycleOwner) { showToast(requireContext(), it) }
        // Each metadata result immediately starts a Check verification with that metadata.
        livenessViewModel.metaResult.observe(viewLifecycleOwner) { meta ->
            livenessViewModel.startVerification(LivenessAction.Check(meta))
        }
        // A status error offers to restart verification with the same metadata.
        livenessViewModel.statusError.observe(viewLifecycleOwner) { meta ->
            showRetry(CarInspectionStartVerification(this, meta))
        }
        livenessViewModel.verificationError.observe(viewLifecycleOwner) { error ->
            showRetry(CarInspectionShowError(this, error))
        }
        // The retry here runs the same order flow as the submit button.
        livenessViewModel.retryNeeded.observe(viewLifecycleOwner) {
            showRetry(CarInspectionStartOrderFlow(this))
        }
        livenessViewModel.selfieRequired.observe(viewLifecycleOwner) {
            // Opens the photo screen with the front camera; the result returns to onActivityResult
            // under SELFIE_REQUEST.
            startActivityForResult(
                Intent(requireContext(), ConciergePhotoActivity::class.java).putExtra("camera_front", true),
                SELFIE_REQUEST
            )
        }
        livenessViewModel.permissionDenied.observe(viewLifecycleOwner) {
            // A denied permission does not end the flow; it asks again whether a selfie is
            // required.
            livenessViewModel.checkSelfieRequired()
        }
        // Closing finishes the whole activity, not only this fragment.
        livenessViewModel.closeState.observe(viewLifecycleOwner) { requireActivity().finish() }

        view.findViewById<Button>(R.id.flashButton).setOnClickListener {
            // The flash command targets the car of the current order.
            carViewModel.flash(currentOrder!!.car._id)
        }
        view.findViewById<Button>(R.id.submitButton).setOnClickListener {
            CarInspectionStartOrderFlow(this).invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("image_path")
        // Results for other requests, cancelled captures or a missing image_path are ignored.
        if (requestCode == SELFIE_REQUEST && resultCode == Activity.RESULT_OK && path != null) {
            livenessViewModel.requestSelfieAttachment(path)
        }
    }

    /**
     * One dialog shape serves every failure: the retry action runs the given step, and the back
     * action is given no callback.
     */
    private fun showRetry(retry: () -> Unit) {
        ActionAlertDialog().also {
            it.title = getString(R.string.car_inspection)
            it.note = getString(R.string.unknown_error)
            it.eighthAction = ActionAlertDialog.Action(getString(R.string.retry), callback = retry)
            it.ninthAction = ActionAlertDialog.Action(getString(R.string.back))
        }.showOn(childFragmentManager)
    }

    companion object {
        private const val ORDER_DATA = "ORDER_DATA"
        /**
         * Request code matched in onActivityResult to recognise the selfie result.
         */
        private const val SELFIE_REQUEST = 2

        fun newInstance(currentOrderData: CurrentOrderData): CarInspectionFragment =
            CarInspectionFragment().apply {
                arguments = Bundle().apply { putSerializable(ORDER_DATA, currentOrderData) }
            }

        /**
         * Gives the helper objects built with this fragment access to the private view model.
         */
        fun getLivenessViewModel(fragment: CarInspectionFragment): LivenessViewModel = fragment.livenessViewModel

        /**
         * Exposes the possibly null order for the same helpers.
         */
        fun getCurrentOrder(fragment: CarInspectionFragment): CurrentOrderData? = fragment.currentOrder
    }
}
