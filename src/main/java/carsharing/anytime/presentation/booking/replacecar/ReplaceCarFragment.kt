/*
 * First step of the replacement flow: it shows the model list and forwards back presses and the
 * picked model to the host activity through ReplaceCarNavigator. Its arguments carry the order and
 * service item into the embedded ModelChooseFragment, which loads the models. onAttach rejects any
 * host that does not implement the navigator, so the later casts to it rely on that check.
 */
package carsharing.anytime.presentation.booking.replacecar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.CarReplaceServiceItem
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.booking.ModelChooseFragment

class ReplaceCarFragment : Fragment() {

    /**
     * Checking at attach time makes a wrong host fail as soon as the fragment is attached, instead
     * of at the first click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReplaceCarNavigator) {
            return
        }
        throw IllegalStateException("activity must implement ReplaceCarNavigator")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_replace_car, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ResourceIds.toolbarTitle).text = getString(R.string.replace_car)
        requireView().findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackClick() }

        // The safe calls and safe cast let null values reach loadModels when arguments are
        // missing, instead of throwing here.
        val currentOrder = arguments?.getSerializable(INTENT_CURRENT_ORDER) as? CurrentOrderData
        val serviceItem = arguments?.getParcelable<CarReplaceServiceItem>(INTENT_SERVICE_ITEM)

        // The cast throws if no ModelChooseFragment with this id exists among the child fragments.
        val modelChooser = childFragmentManager.findFragmentById(R.id.modelChooseFragment) as ModelChooseFragment
        // Each model the chooser emits is passed up to the activity.
        modelChooser.modelSelections.subscribe { onModelChosen(modelChooser, it) }
        modelChooser.loadModels(currentOrder, serviceItem)
    }

    private fun onBackClick() {
        (context as ReplaceCarNavigator).navigateBack()
    }

    /**
     * The chooser is a child of this fragment, so its context is the same host activity that
     * onAttach checked for the navigator.
     */
    private fun onModelChosen(modelChooseFragment: ModelChooseFragment, modelDto: Model) {
        (modelChooseFragment.context as ReplaceCarNavigator).onModelChosen(modelDto)
    }

    companion object {

        private const val INTENT_CURRENT_ORDER = "current_order"
        private const val INTENT_SERVICE_ITEM = "car_replace_service"

        /**
         * Puts the order and service item into the fragment's arguments, which the fragment
         * manager keeps across recreation.
         */
        fun newInstance(data: CurrentOrderData, item: CarReplaceServiceItem): ReplaceCarFragment {
            val fragment = ReplaceCarFragment()
            val bundle = Bundle()
            bundle.putSerializable(INTENT_CURRENT_ORDER, data)
            bundle.putParcelable(INTENT_SERVICE_ITEM, item)
            fragment.arguments = bundle
            return fragment
        }
    }
}
