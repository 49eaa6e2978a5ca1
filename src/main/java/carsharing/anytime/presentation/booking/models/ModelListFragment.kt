/*
 * Shows a snapping vertical list of car models with the centered item enlarged, and reports the
 * centered model and the tapped model to listeners set by the host. The models arrive serialized
 * in the arguments. Once the view exists, setupList wires the adapter, CenterZoomLayoutManager and
 * ModelSnapHelper, and a one-shot layout listener sizes the items after measuring. If the shared
 * PlaceViewModel already holds a listed model, handler posts scroll the list to it and rescale the
 * items.
 */
package carsharing.anytime.presentation.booking.models

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.base.BaseFragment
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ModelListFragment : BaseFragment() {

    private var adapter: ModelAdapter? = null
    private var modelSelectListener: ((Model) -> Unit)? = null
    /**
     * Cached so that a visibility change arriving before the adapter exists is still applied in
     * setupList.
     */
    private var menuVisible: Boolean = false
    private val placeViewModel: PlaceViewModel by sharedViewModel()
    private var modelConfirmListener: ((Model) -> Unit)? = null

    /**
     * Bound to the looper of the thread that creates the fragment; its pending posts are removed
     * in onDestroyView.
     */
    private val handler = Handler()
    /**
     * Registered in setupList and removed on its first call, so the padding is computed once per
     * view from the first measured height.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        applyListPadding()
    }


    companion object Factory {
        fun newInstance(models: List<Model>, isFirst: Boolean): ModelListFragment {

            val fragment = ModelListFragment()
            val data = Bundle()
            // Copied into an ArrayList because putSerializable needs a Serializable, which a List
            // parameter does not guarantee.
            data.putSerializable("models", ArrayList(models))
            data.putBoolean("extra_is_first", isFirst)
            fragment.arguments = data
            return fragment
        }
    }

    fun setOnModelSelectListener(listener: ((Model) -> Unit)?) {
        modelSelectListener = listener
    }

    fun setOnModelConfirmListener(listener: ((Model) -> Unit)?) {
        modelConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userVisibleHint = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_models, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending scroll and rescale posts, which would otherwise call requireView after the
        // view is gone and throw.
        handler.removeCallbacksAndMessages(null)
        removeLayoutListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val models = (arguments?.getSerializable("models") as? ArrayList<Model>)
        models?.let { setupList(view, it) }
    }

    /**
     * Forwards the page's visibility to the adapter as its focused state; the adapter is null
     * until setupList runs.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        this.menuVisible = menuVisible
        adapter?.setFocused(menuVisible)
    }

    private fun setupList(view: View, list: List<Model>) {
        val adapter = ModelAdapter(requireContext(), list).also {
            this.adapter = it
        }

        val layoutManager = CenterZoomLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )

        requireView().findViewById<RecyclerView>(R.id.models_recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.models_recycler).addOnScrollListener(adapter.scrollListener)
        requireView().findViewById<RecyclerView>(R.id.models_recycler).layoutManager = layoutManager
        adapter.setOnModelSelectedListener { model ->
            modelSelectListener?.invoke(model)
        }

        adapter.setFocused(menuVisible)
        adapter.setOnModelClickListener { model ->
            analytics.send(analyticsTracker.bookingAutosScreen())
            modelConfirmListener?.invoke(model)
        }

        val snapHelper = ModelSnapHelper(requireContext())
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.models_recycler))

        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // The match is by _id, so an equal model from another list instance is still found, and
        // the scroll is posted to run after setupList returns.
        placeViewModel.carModel.value?.let { model ->
            list.find {it._id == model._id}?.let {
                handler.post { scrollToModel(list, it, layoutManager) }
            }
        }

    }

    private fun scrollToModel(list: List<Model>, model: Model, manager: CenterZoomLayoutManager) {
        // indexOf cannot return -1 here because the model was found in this same list.
        requireView().findViewById<RecyclerView>(R.id.models_recycler).scrollToPosition(list.indexOf(model))
        // scrollToPosition only requests a layout and does not pass through scrollVerticallyBy, so
        // the scaling is applied in a later post.
        handler.post { centerLayout(manager) }
    }

    private fun centerLayout(manager: CenterZoomLayoutManager) {
        manager.scaleChildren()
    }

    private fun removeLayoutListener() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    // Pads the list by a quarter of its height on both ends so edge items can reach the center
    private fun applyListPadding() {
        // Removed first so that the padding change below, which causes another layout, does not
        // call this again.
        removeLayoutListener()

        val listHeight = requireView().findViewById<RecyclerView>(R.id.models_recycler).measuredHeight
        // setupList assigns the adapter before it registers this listener.
        adapter!!.setItemHeight(listHeight)
        requireView().findViewById<RecyclerView>(R.id.models_recycler).setPadding(
            requireView().findViewById<RecyclerView>(R.id.models_recycler).paddingStart, listHeight / 4,
            requireView().findViewById<RecyclerView>(R.id.models_recycler).paddingEnd, listHeight / 4)
    }

}
