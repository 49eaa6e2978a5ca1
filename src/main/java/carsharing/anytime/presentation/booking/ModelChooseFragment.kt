/*
 * Shows car model categories as a horizontal tab list above a ViewPager with one page per
 * category, and keeps the two in step. Tapping a tab moves the pager, and swiping a page selects
 * and scrolls to its tab. Categories come from a PlaceViewModel shared with the host activity.
 * loadModels starts observing them and submits the schedule and filters that produce them. Models
 * confirmed inside a page are pushed to modelSelections for the host.
 */
package carsharing.anytime.presentation.booking

import app.ui.adapters.CarModelCategoryAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseFragment
import carsharing.anytime.datasource.entities.CarModelCategory
import carsharing.anytime.datasource.entities.CarReplaceServiceItem
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.booking.models.ModelPagerAdapter
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import io.reactivex.subjects.PublishSubject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import io.reactivex.Observable

class ModelChooseFragment : BaseFragment() {
  /**
   * sharedViewModel scopes the instance to the activity, so other screens see the same categories
   * and selected car model.
   */
  private val placeViewModel: PlaceViewModel by sharedViewModel()
  private val modelSubject: PublishSubject<Model> = PublishSubject.create<Model>()

  /**
   * Lazy, so requireContext runs only on first use after attachment. The click callback casts the
   * pager view and throws if the fragment has no view.
   */
  private val tabsAdapter by lazy {
    CarModelCategoryAdapter(requireContext()) { position ->
      (view?.findViewById<View>(ResourceIds.modelsPager) as ViewPager).currentItem = position
    }
  }

  private val pagerAdapter by lazy {
    ModelPagerAdapter(childFragmentManager).apply {
      setOnModelConfirmListener { model ->
        modelSubject.onNext(model)
      }
    }
  }

  /**
   * Every new category list refreshes both the tabs and the pager.
   */
  private val categoriesObserver = Observer<List<CarModelCategory>> { list ->
    tabsAdapter.setCategories(list)
    setupPager(list)
  }

  /**
   * Exposed as an Observable, so outside code can only subscribe and cannot emit.
   */
  val modelSelections: Observable<Model> = modelSubject

  private val pageChangeListener = object : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(p0: Int) {}

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

    override fun onPageSelected(position: Int) {
      tabsAdapter.setSelectedPosition(position)
      (view?.findViewById<View>(ResourceIds.categoriesList) as RecyclerView).smoothScrollToPosition(position)
    }
  }

  /**
   * The listener is removed before it is added, so repeated category emissions never register it
   * twice. The pager then opens on the category that contains the car model the view model
   * currently holds.
   */
  private fun setupPager(categories: List<CarModelCategory>) {
    pagerAdapter.setCategories(categories)
    (view?.findViewById<View>(ResourceIds.modelsPager) as ViewPager).removeOnPageChangeListener(pageChangeListener)
    (view?.findViewById<View>(ResourceIds.modelsPager) as ViewPager).addOnPageChangeListener(pageChangeListener)
    (view?.findViewById<View>(ResourceIds.modelsPager) as ViewPager)
      .currentItem = pagerAdapter.indexOfGroupContaining(placeViewModel.carModel.value)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.view_model_selection, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    (this.view?.findViewById<View>(ResourceIds.categoriesList) as RecyclerView).layoutManager =
      LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    (this.view?.findViewById<View>(ResourceIds.categoriesList) as RecyclerView).addItemDecoration(
      DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL).apply {
        // Both force unwraps throw if the fragment has no context or the drawable cannot be
        // loaded.
        setDrawable(ContextCompat.getDrawable(context!!, R.drawable.space_drawable)!!)
      })
    (this.view?.findViewById<View>(ResourceIds.categoriesList) as RecyclerView).adapter = tabsAdapter

    (this.view?.findViewById<View>(ResourceIds.modelsPager) as ViewPager).adapter = pagerAdapter
  }

  /**
   * Must be called after onViewCreated, because viewLifecycleOwner throws before a view exists.
   */
  fun loadModels(currentOrderData: CurrentOrderData? = null, item: CarReplaceServiceItem? = null) {
    // Null lists are skipped; non-null ones go to categoriesObserver.
    placeViewModel.categories.observe(viewLifecycleOwner) { list -> list?.let(categoriesObserver::onChanged) }
    // The time window comes from the replacement item's availability schedule when it exists,
    // otherwise from the current order's schedule, otherwise null. For example, with item null and
    // an order whose schedule runs from S to E, the pair is S to E.
    placeViewModel.submitSchedule(
      item?.manufacturerAvailabilitySchedule?.let {
        it.from to it.due
      } ?: currentOrderData?.let {
        it.schedule.start to it.schedule.end
      },
      currentOrderData?._id,
      item?.categories,
      false
    )
  }
}
