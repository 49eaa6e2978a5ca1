/*
 * Lets the user pick a booking date range on a scrolling calendar, for either an existing order or
 * a package, and shows the day count and price the view model returns for it. The Factory methods
 * store the arguments; onViewCreated reads them back and hands them to the view model. Each click
 * from CalendarAdapter is adjusted by the view model, sent off for pricing, pushed into
 * selectionSubject and written to the date labels. Pricing replies arrive through LiveData and
 * update the adapter's ranges and the labels. The host activity must implement
 * ReplaceCarNavigator, which receives the back and confirm events.
 */
package carsharing.anytime.presentation.booking.newcalendar

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.calendar.Selection
import carsharing.anytime.datasource.entities.CarReplaceCalendarInfo
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.PackageItem
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.replenishment.WebViewActivity
import calendarview.CalendarAdapter
import selection.SelectionUtils
import app.liveness2.ProfileViewModel
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.belnolor.analytics.Analytics

class NewCalendarFragment : Fragment() {

    /**
     * Callbacks the host activity must provide. onAttach rejects any other context, and the click
     * handlers cast context to this type.
     */
    interface ReplaceCarNavigator {
        fun onBackPressed()
        fun onSelectionConfirmed(selection: Selection, daysCount: Int)
    }

    companion object Factory {
        /**
         * The keys "current_order" and "model" are read back by the same literal strings in
         * onViewCreated, so the keys in both places must change together.
         */
        fun createWithOrder(order: CurrentOrderData, model: Model): NewCalendarFragment {
            return NewCalendarFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("current_order", order)
                    putSerializable("model", model)
                }
            }
        }

        /**
         * Stores "package" instead of "current_order", so onViewCreated passes a null order to the
         * view model.
         */
        fun createWithPackage(model: Model, pkg: PackageItem): NewCalendarFragment {
            return NewCalendarFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("package", pkg)
                    putSerializable("model", model)
                }
            }
        }
    }

    /**
     * Created in onViewCreated. Handlers dereference it with !!, so they must not run before the
     * view is set up.
     */
    private var adapter: CalendarAdapter? = null
    /**
     * Day count from the latest pricing reply, passed on at confirm. It starts at 0, and
     * onResetClicked does not change it.
     */
    private var daysCount: Int = 0
    /**
     * Prints the start and end labels with the month spelled out in the default locale.
     */
    private val dateFormatter = DateTimeFormat.forPattern("dd MMMM yyyy")
    /**
     * Keeps the last shown selection so onConfirmClicked can read it later. It holds no value
     * until the first click has been shown.
     */
    private val selectionSubject = BehaviorSubject.create<Selection>()
    private val viewModel by viewModel<NewCalendarViewModel>()
    private val webViewModel by viewModel<ProfileViewModel>()
    private val carsharingAnalytics: AnalyticEvents by inject()
    private val analytics: Analytics by inject()

    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val activity = context as ReplaceCarNavigator
        activity.onBackPressed()
    }

    /**
     * Sends the analytics event first, then gives the host the latest selection and the stored day
     * count.
     */
    private fun onConfirmClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        analytics.send(carsharingAnalytics.bookingDatesScreen())

        val activity = context as ReplaceCarNavigator
        activity.onSelectionConfirmed(selectionSubject.value!!, daysCount)
    }

    /**
     * Does nothing if the agreement URL has not loaded yet.
     */
    private fun openWebView(@Suppress("UNUSED_PARAMETER") view: View) {
        val url = webViewModel.agreementUrlLiveData.value
        if (url != null) {
            startActivity(WebViewActivity.createGoogleDocIntent(requireContext(), url))
        }
    }

    /**
     * Clears the marks in the adapter and puts every label back to its empty text.
     * selectionSubject keeps its last value.
     */
    private fun onResetClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        adapter!!.clearSelection()

        this.view!!.findViewById<Button>(ResourceIds.confirmButton).isEnabled = false
        this.view!!.findViewById<TextView>(ResourceIds.daysCountText).text = buildDaysLabel(0)
        this.view!!.findViewById<TextView>(ResourceIds.priceText).text = getString(R.string.ruble_format, 0)
        this.view!!.findViewById<TextView>(ResourceIds.startDateText).text = getString(R.string.start_date)
        this.view!!.findViewById<TextView>(ResourceIds.endDateText).text = getString(R.string.end_date)
        this.view!!.findViewById<TextView>(ResourceIds.resetButton).visibility = View.GONE
    }

    /**
     * The plural text is expected to start with the number. For example, with 12 the characters
     * 0–2 get the value style and the rest of the label gets the label style.
     */
    private fun buildDaysLabel(daysCount: Int): CharSequence {
        val label = resources.getQuantityString(
            R.plurals.numberOfSelectedDays,
            daysCount,
            daysCount)

        val spannableString = SpannableStringBuilder(label)
        spannableString.setSpan(
            TextAppearanceSpan(context, R.style.DaysCountValueAppearance),
            0,
            daysCount.toString().length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            TextAppearanceSpan(context, R.style.DaysCountLabelAppearance),
            daysCount.toString().length,
            label.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Delegates to the view model, which may change the picked range before it is priced or shown.
     */
    private fun validateSelection(sel: Selection): Selection = viewModel.adjustSelection(sel)

    /**
     * Asks for the price of the adjusted range, then marks that range in the adapter.
     */
    private fun onSelectionPicked(sel: Selection) {
        viewModel.requestCarReplaceInfo(sel)
        adapter!!.setSelection(sel)
    }

    /**
     * Confirm is enabled only when SelectionUtils reports the range as complete. Reset appears
     * once a start date exists. A missing end falls back to its placeholder string.
     */
    private fun showSelection(sel: Selection) {
        selectionSubject.onNext(sel)
        view!!.findViewById<Button>(ResourceIds.confirmButton).isEnabled = !SelectionUtils.isIncomplete(sel)
        view!!.findViewById<TextView>(ResourceIds.resetButton).visibility = if (sel.from != null) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(ResourceIds.startDateText).text = sel.from?.let { dateFormatter.print(it) } ?: getString(R.string.start_date)
        view!!.findViewById<TextView>(ResourceIds.endDateText).text = sel.to?.let { dateFormatter.print(it) } ?: getString(R.string.end_date)
    }

    /**
     * Null messages are ignored, so the observer can emit null without showing a toast.
     */
    private fun showError(error: String?) {
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Turns the reply's start ranges, and its end ranges when present, into Selection pairs for
     * the adapter. A null end list is passed through unchanged.
     */
    private fun applyCarInfo(info: CarReplaceCalendarInfo) {
        adapter!!.updateRanges(
            info.calendar.start.map { Selection(it.from, it.to) },
            info.calendar.end?.map { Selection(it.from, it.to) })

        daysCount = info.payment.days
        view!!.findViewById<TextView>(ResourceIds.daysCountText).text = buildDaysLabel(info.payment.days)
        view!!.findViewById<TextView>(ResourceIds.priceText).text = info.payment.priceTitle
    }

    /**
     * Fails early if the host cannot receive the navigator callbacks, instead of failing later at
     * a click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is ReplaceCarNavigator) {
            throw IllegalStateException("activity must implement ReplaceCarNavigator")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_replace_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order and package are optional and read with a safe cast. The model uses a plain
        // cast and throws if the argument is missing; both factory methods set it.
        val order = arguments?.getSerializable("current_order") as? CurrentOrderData
        val model = arguments?.getSerializable("model") as Model
        val pkg = arguments?.getSerializable("package") as? PackageItem
        viewModel.setOrderInfo(order, model, pkg)

        // For an existing order, its schedule becomes the preselected range in the calendar.
        val currentlySelectedRange = viewModel.currentOrder?.let {
            Selection(DateTime(it.schedule.start), DateTime(it.schedule.end))
        }

        adapter = CalendarAdapter(12, currentlySelectedRange)
        // Each picked range is adjusted by the view model, sent for pricing, then shown
        adapter!!.selectionClicks()
            .map { validateSelection(it) }
            .doOnNext { onSelectionPicked(it) }
            .subscribe { showSelection(it) }

        view.findViewById<TextView>(ResourceIds.resetButton).visibility = View.GONE
        view.findViewById<RecyclerView>(ResourceIds.calendarList).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(ResourceIds.calendarList).adapter = adapter
        view.findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackClicked(it) }
        view.findViewById<TextView>(ResourceIds.titleText).text = viewModel.packageItem?.mainTitle ?: viewModel.model?.name

        // withDayOfWeek moves today's date within its own week, so each label gets the locale's
        // short name for that weekday.
        val dayOfWeekFormatter = DateTimeFormat.forPattern("EE")
        val nextDayOfWeekTime = LocalDate()
        view.findViewById<TextView>(ResourceIds.mondayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.MONDAY))
        view.findViewById<TextView>(ResourceIds.tuesdayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.TUESDAY))
        view.findViewById<TextView>(ResourceIds.wednesdayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.WEDNESDAY))
        view.findViewById<TextView>(ResourceIds.thursdayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.THURSDAY))
        view.findViewById<TextView>(ResourceIds.fridayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.FRIDAY))
        view.findViewById<TextView>(ResourceIds.saturdayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.SATURDAY))
        view.findViewById<TextView>(ResourceIds.sundayLabel).text = dayOfWeekFormatter.print(nextDayOfWeekTime.withDayOfWeek(DateTimeConstants.SUNDAY))
        view.findViewById<TextView>(ResourceIds.priceText).text = getString(R.string.ruble_format, 0)
        view.findViewById<TextView>(ResourceIds.daysCountText).text = buildDaysLabel(0)
        view.findViewById<TextView>(ResourceIds.resetButton).setOnClickListener { onResetClicked(it) }
        view.findViewById<Button>(ResourceIds.confirmButton).setOnClickListener { onConfirmClicked(it) }

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer<String?> { showError(it) })
        viewModel.carReplaceInfo.observe(viewLifecycleOwner, Observer<CarReplaceCalendarInfo> { applyCarInfo(it) })

        // An empty Selection requests the available ranges and the initial info before the user
        // picks anything.
        viewModel.requestCarReplaceInfo(Selection())

        // The agreement link is offered only when the view model holds an existing order.
        // Otherwise the button is hidden.
        if(viewModel.currentOrder != null) {
            webViewModel.loadAgreement()
            view.findViewById<View>(ResourceIds.agreementButton).setOnClickListener { openWebView(it) }
        } else {
            view.findViewById<View>(ResourceIds.agreementButton).visibility = View.GONE
        }
    }
}
