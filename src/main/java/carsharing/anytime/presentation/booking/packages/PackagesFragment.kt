/*
 * Shows a car model's photos and a pager of packages for that model. It is created through
 * newInstance, which stores the Model in the arguments, and the host must implement Listener or
 * onAttach throws. onViewCreated builds either a photo gallery with indicators and a full-screen
 * detail pager, or a single image when there are no photos. It then wires PackagesAdapter,
 * observes the ViewModel and requests packages. Loaded packages go to the adapter, errors are
 * shown as a toast, and a chosen package is forwarded to listener.onPackageClicked.
 */
package carsharing.anytime.presentation.booking.packages

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import carsharing.anytime.R
import carsharing.anytime.base.BaseFragment
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.PackageItem
import carsharing.anytime.datasource.entities.PackagesResponse
import carsharing.anytime.ext.loadImage
import kotlinx.android.synthetic.main.fragment_subscriptions.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.toPx
import ru.belnolor.util.android.extensions.visible

class PackagesFragment : BaseFragment() {

    companion object Factory {

        fun newInstance(
            model: Model
        ): PackagesFragment
                = PackagesFragment().apply {
            // The key must match the one onViewCreated reads, and Model has to be Serializable.
            arguments = Bundle().apply {
                this.putSerializable("extra_model", model)
            }
        }
    }

    interface Listener {
        fun onFragmentAttached()
        fun onFragmentDetached()
        fun onBackPressed()
        fun onPackageClicked(packageItem: PackageItem)
    }

    private val viewModel by viewModel<PackagesViewModel>()

    private var listener: Listener? = null
    private var adapter: PackagesAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here, at attach time, surfaces a host that does not implement Listener before
        // any callback is needed.
        if (context is Listener) {
            listener = context
            listener?.onFragmentAttached()
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_subscriptions, container, false)

    override fun onDetach() {
        // This relies on onAttach having set listener, since a non-Listener host never gets past
        // onAttach.
        listener!!.onFragmentDetached()
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This requires arguments created by newInstance; otherwise the !! or the cast throws.
        val model = arguments!!.getSerializable("extra_model") as Model

        back_button.setOnClickListener { onBackClick(it) }
        close_button.setOnClickListener { onCloseClick(it) }

        // Turning off clipping and adding 24 (converted by toPx) of side padding lets neighbouring
        // photos show at the edges. The transformer adds a 12 gap between pages.
        photo_pager.clipToPadding = false
        photo_pager.clipChildren = false
        photo_pager.offscreenPageLimit = 2

        photo_pager.setPadding(24.toPx(), 0, 24.toPx(), 0)
        photo_pager.setPageTransformer(MarginPageTransformer(12.toPx()))

        // A null or empty photo list shows the model thumbnail instead of the gallery.
        if (model.photos.isNullOrEmpty()) {
            photo_pager.gone()
            car_image.visible()
            car_image.loadImage(model.image.thumbnail.url, R.drawable.car_placeholder)
        } else {
            car_image.gone()
            val photos = model.photos!!

            photo_pager.apply {
                // Tapping a gallery photo emits its position, which opens the detail viewer at
                // that photo.
                adapter = PhotoAdapter(photos).apply {
                    clickStream.subscribe { onPageSelected(it) }
                }
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    // Each page change sends a swipe analytics event and moves the indicator to
                    // match.
                    override fun onPageSelected(position: Int) {
                        analytics.send(analyticsTracker.gallerySwipeEvent())
                        photo_indicators.setPosition(position)
                    }
                })
                offscreenPageLimit = 2
                visible()
            }
            photo_indicators.apply {
                visible()
                setSize(photos.size)
            }
            // The detail pager uses the same photos list, so gallery positions map directly onto
            // it.
            detail_photo_pager.adapter = PhotoAdapter(photos, false)
            detail_photo_pager.offscreenPageLimit = 2
        }
        model_title.text = model.name
        // Inside photo_pager.apply above, adapter meant the pager's own property. Here it is this
        // fragment's PackagesAdapter field, which onPackagesLoaded relies on.
        adapter = PackagesAdapter().apply {
            onInfoClickListener = { packageName ->
                PackagesInfoActivity.start(packageName, requireContext())
            }
            itemClicks.subscribe(this@PackagesFragment::onPackageSelected)
        }
        subscriptions_pager.pageMargin = resources.getDimension(R.dimen.subscriptions_margin).toInt()
        subscriptions_pager.adapter = adapter

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.packages.observe(viewLifecycleOwner, this::onPackagesLoaded)
        viewModel.errorMessage.observe(viewLifecycleOwner, this::onErrorMessage)
        viewModel.loadPackages(model._id)
    }

    private fun onBackClick(view: View) {
        listener?.onBackPressed()
    }

    private fun onCloseClick(view: View) {
        // This hides only the full-screen viewer and leaves the gallery as it was.
        detailPhotoViewer.gone()
    }

    private fun onPackagesLoaded(response: PackagesResponse) {
        // The !! holds because the adapter is created before the observers are registered in
        // onViewCreated.
        adapter!!.setPackages(response.packages)
    }

    private fun onErrorMessage(error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    private fun onPageSelected(position: Int) {
        // The jump has no animation, so the viewer opens already on the tapped photo.
        detail_photo_pager.setCurrentItem(position, false)
        detailPhotoViewer.visible()
        analytics.send(analyticsTracker.galleryOpenEvent())
    }

    private fun onPackageSelected(packageItem: PackageItem) {
        listener?.onPackageClicked(packageItem)
    }
}
