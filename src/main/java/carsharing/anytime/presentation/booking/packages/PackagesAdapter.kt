/*
 * A ViewPager adapter that builds one subscription card per PackageItem and fills its feature
 * rows. Taps on the choose button are emitted through itemClicks, and taps on the info button pass
 * the package title to onInfoClickListener. setPackages swaps the list, and because
 * getItemPosition returns POSITION_NONE, every page is then rebuilt.
 */
package carsharing.anytime.presentation.booking.packages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.PackageItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PackagesAdapter : PagerAdapter() {

    private var packages: List<PackageItem> = emptyList()
    /**
     * A PublishSubject does not replay, so a subscriber only sees clicks made after it subscribes.
     */
    private val selectionSubject = PublishSubject.create<PackageItem>()
    val itemClicks: Observable<PackageItem>
        get() = selectionSubject

    var onInfoClickListener: (String) -> Unit = {}

    fun setPackages(packages: List<PackageItem>) {
        // toList makes a separate copy, so later changes to the caller's list do not reach the
        // pager until setPackages is called again.
        this.packages = packages.toList()
        notifyDataSetChanged()
    }

    override fun getPageWidth(position: Int): Float {
        // With two or more packages, each page is 80% wide so the next card shows at the edge. A
        // single package fills the whole width.
        return if (count > 1) 0.8f else 1f
    }

    override fun getCount() = packages.size

    /**
     * The page key returned by instantiateItem is the inflated view itself.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun instantiateItem(parent: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(parent.context)
        // The view is inflated without a parent, then added to the pager below. destroyItem later
        // removes that same view.
        val adt = inflater.inflate(R.layout.adt_subscription, null)

        val item = packages[position]

        // A payment step marks the card as selected, shows the payment_step row and hides the
        // delivery row. With paymentStep null the card is unselected, payment_step is gone and
        // delivery is visible.
        val hasPaymentStep = item.features.paymentStep != null
        adt.isSelected = hasPaymentStep

        adt.findViewById<TextView>(R.id.title_subscription).text = item.mainTitle
        adt.findViewById<TextView>(R.id.price_subscription).text = item.priceTitle
        adt.findViewById<TextView>(R.id.info_subscription).text = item.priceSubtitle

        adt.findViewById<PackageItemView>(R.id.payment_step).apply {
            visibility = if (hasPaymentStep) View.VISIBLE else View.GONE
            item.features.paymentStep?.let { bindFeature(it) }
        }
        adt.findViewById<PackageItemView>(R.id.unlimited_mileage).bindFeature(item.features.unlimitedMileage)
        adt.findViewById<PackageItemView>(R.id.washing).bindFeature(item.features.washing)
        adt.findViewById<PackageItemView>(R.id.car_replace).bindFeature(item.features.carReplace)
        adt.findViewById<PackageItemView>(R.id.delivery).apply {
            visibility = if (hasPaymentStep) View.GONE else View.VISIBLE
            bindFeature(item.features.delivery)
        }
        // The position is looked up in packages at click time, so the tap reads whatever list is
        // current at that index.
        adt.findViewById<View>(R.id.btn_choose).setOnClickListener { onChooseButtonClicked(position, it) }
        adt.findViewById<View>(R.id.infoButton).setOnClickListener { onInfoButtonClicked(item, it) }

        parent.addView(adt)

        return adt
    }

    private fun onInfoButtonClicked(packageItem: PackageItem, view: View) {
        onInfoClickListener(packageItem.mainTitle)
    }

    private fun onChooseButtonClicked(position: Int, view: View) {
        selectionSubject.onNext(packages[position])
    }

    /**
     * The parent is cast to ViewPager, so this adapter only works inside one.
     */
    override fun destroyItem(parent: View, position: Int, item: Any) {
        (parent as ViewPager).removeView(item as View)
    }

    // Forces every page to be recreated after notifyDataSetChanged().
    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }
}
