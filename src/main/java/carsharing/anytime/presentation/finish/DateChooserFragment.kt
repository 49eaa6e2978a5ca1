/*
 * Bottom sheet that lets the user pick one entry from a list and emits the matching DateTime. Each
 * companion factory builds two parallel lists in the same order: display labels under
 * extra_timings and DateTime values under extra_dates. onViewCreated reads them back and fills the
 * picker with the labels. On confirm, the picker index selects from the dates list and that date
 * is pushed to dateSelections. The subject replays nothing, so callers must subscribe before the
 * user confirms.
 */
package carsharing.anytime.presentation.finish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BottomDialogFragment
import carsharing.anytime.datasource.entities.Timing
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import io.reactivex.Observable

class DateChooserFragment : BottomDialogFragment() {

    private val dateSubject: PublishSubject<DateTime> = PublishSubject.create<DateTime>()

    /**
     * Read-only view of the subject, which emits one item per confirm. This class never completes
     * the stream or sends an error on it.
     */
    val dateSelections: Observable<DateTime>
        get() = dateSubject

    /**
     * The date label and picker are set only when there is at least one label. The hint view is
     * hidden when no hint was passed, which is always the case for createWithDates.
     */
    private fun updateViews(timings: List<String>, hint: String?, date: DateTime, subtitle: String?) = requireView().run {
        findViewById<TextView>(ResourceIds.dateChooserHint).visibility =
            if (hint == null) View.GONE else View.VISIBLE
        findViewById<TextView>(ResourceIds.dateChooserHint).text = hint
        findViewById<TextView>(ResourceIds.dateChooserSubtitle).text = subtitle
        if (timings.isNotEmpty()) {
            findViewById<TextView>(ResourceIds.dateChooserDate).text = dateFormatter.print(date)
            findViewById<NumberPicker>(ResourceIds.dateChooserPicker).run {
                // For three labels the range is 0..2, and the wheel starts on the first entry
                // without wrapping.
                minValue = 0
                maxValue = timings.size - 1
                wrapSelectorWheel = false
                displayedValues = timings.toTypedArray()
                value = 0
            }
        }
    }

    private fun onConfirmClick(dates: ArrayList<DateTime>, view: View) {
        dismiss()
        // The picker value is used directly as an index into dates. This works because both lists
        // were built from the same source in the same order.
        dateSubject.onNext(dates[requireView().findViewById<NumberPicker>(ResourceIds.dateChooserPicker).value])
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_date_chooser, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires arguments from one of the factories, because the casts of extra_date,
        // extra_dates and extra_timings expect those values to be present.
        val subtitle = arguments?.getString("extra_subtitle")
        val date = arguments?.getSerializable("extra_date") as DateTime
        val dates = arguments?.getSerializable("extra_dates") as ArrayList<DateTime>
        val hint = arguments?.getString("extra_hint")
        val timings = (arguments?.getStringArrayList("extra_timings") as ArrayList<String>)
        updateViews(timings, hint, date, subtitle)

        requireView().findViewById<Button>(ResourceIds.dateChooserConfirm)
            .setOnClickListener { onConfirmClick(dates, it) }
        requireView().findViewById<Button>(ResourceIds.dateChooserCancel)
            .setOnClickListener { onCancelClick(it) }
    }

    companion object {

        /**
         * Gives the abbreviated weekday, two-digit day and full month name in the default locale.
         */
        private val dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("EE dd MMMM")

        fun createWithDates(dates: List<DateTime>, subtitle: String): DateChooserFragment {
            val fragment = DateChooserFragment()
            val args = Bundle()
            // Each date is labelled as HH:mm in the device's default time zone, so labels follow
            // local time whatever zone the input carries.
            val timings = ArrayList(dates.map {
                DateTime(
                    it,
                    DateTimeZone.getDefault()
                ).toString("HH:mm")
            })
            args.putStringArrayList("extra_timings", ArrayList(timings))
            // The header shows the last date. An empty list makes last() throw
            // NoSuchElementException.
            args.putSerializable("extra_date", dates.last())
            args.putSerializable("extra_dates", ArrayList(dates))
            args.putString("extra_subtitle", subtitle)
            fragment.arguments = args
            return fragment
        }

        fun createWithTimings(
            timings: List<Timing>,
            subtitle: String,
            hint: String
        ): DateChooserFragment {
            val fragment = DateChooserFragment()
            val args = Bundle()
            // Labels read as start - end, for example 09:00 - 10:30. Only the starts go into
            // extra_dates, so confirming emits the slot's start.
            val t = timings.map {
                "${DateTime(it.start, DateTimeZone.getDefault()).toString("HH:mm")} - ${
                    DateTime(it.end, DateTimeZone.getDefault()).toString(
                        "HH:mm"
                    )
                }"
            }
            args.putStringArrayList("extra_timings", ArrayList(t))
            args.putSerializable("extra_date", timings.last().start)
            args.putSerializable("extra_dates", ArrayList(timings.map { it.start }))
            args.putString("extra_hint", hint)
            args.putString("extra_subtitle", subtitle)
            fragment.arguments = args
            return fragment
        }
    }
}
