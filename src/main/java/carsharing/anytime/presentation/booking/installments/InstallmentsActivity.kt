/*
 * Lets the user pick an installment interval from a wheel and returns the chosen day count to the
 * caller as the activity result. The screen is opened with one of two parcelable requests: a new
 * booking or an extension of an existing order. onCreate hands both extras to the view model's
 * init before calling loadIntervals, then observes the view model's interval, error and loading
 * LiveData. The current choice lives in the view model's selectedInterval: the picker listener
 * writes it and confirm reads it.
 */
package carsharing.anytime.presentation.booking.installments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.ext.showAlertDialog
import carsharing.anytime.ext.showMessageDialog
import carsharing.anytime.presentation.entities.TypeStatusBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallmentsActivity : BaseActivity() {

    companion object {
        private const val EXTRA_INSTALLMENTS_REQUEST_DATA = "EXTRA_INSTALLMENTS_REQUEST_DATA"
        private const val EXTRA_INSTALLMENTS_EXTEND_ORDER_REQUEST_DATA = "EXTRA_INSTALLMENTS_EXTEND_ORDER_REQUEST_DATA"
        const val EXTRA_INSTALLMENTS_RESULT = "EXTRA_INSTALLMENTS_RESULT"

        /**
         * Sets only the booking extra, so the view model loads intervals through its byData
         * branch.
         */
        fun createIntent(context: Context, data: InstallmentsData): Intent {
            return Intent(context, InstallmentsActivity::class.java).apply {
                putExtra(EXTRA_INSTALLMENTS_REQUEST_DATA, data)
            }
        }

        /**
         * Sets only the extend-order extra, so installmentsData stays null and the view model
         * takes its byOrder branch.
         */
        fun createExtendOrderIntent(
            context: Context,
            data: InstallmentsExtendOrderData
        ): Intent {
            return Intent(context, InstallmentsActivity::class.java).apply {
                putExtra(EXTRA_INSTALLMENTS_EXTEND_ORDER_REQUEST_DATA, data)
            }
        }
    }

    override val statusBarType get() = TypeStatusBar.LIGHT

    private val installmentsViewModel by viewModel<InstallmentsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installments)

        // Each launch carries only one of the two extras, and the missing one reads as null; if
        // both were present, init would give the booking data precedence.
        val installmentsData = intent.getParcelableExtra<InstallmentsData>(
            EXTRA_INSTALLMENTS_REQUEST_DATA
        )
        val extendOrderData = intent.getParcelableExtra<InstallmentsExtendOrderData?>(
            EXTRA_INSTALLMENTS_EXTEND_ORDER_REQUEST_DATA
        )
        // Must run before loadIntervals, because loadIntervals picks its repository call from the
        // data stored here. With neither extra it only logs, and the progress bar stays visible.
        installmentsViewModel.init(installmentsData, extendOrderData)

        findViewById<ImageView>(R.id.info).setOnClickListener { info() }
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { confirm() }

        installmentsViewModel.intervals.observe(this@InstallmentsActivity, this::bindIntervals)
        installmentsViewModel.errorMessage.observe(this@InstallmentsActivity, this::showError)
        installmentsViewModel.loading.observe(this@InstallmentsActivity, this::updateLoading)

        installmentsViewModel.loadIntervals()
    }

    private fun updateLoading(loading: Boolean) {
        if (loading) {
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    /**
     * By the time this runs the view model has already cleared loading, so only the dialog is
     * shown, with R.string.next as its button label.
     */
    private fun showError(message: String) {
        showAlertDialog(this@InstallmentsActivity, message, getString(R.string.next))
    }

    private fun info() {
        showMessageDialog(
            this,
            getString(R.string.installments_intervals),
            getString(R.string.installments_info_message)
        )
    }

    /**
     * Returns the view model's selectedInterval, a day count that can be null if no interval was
     * passed in and the wheel was never moved.
     */
    private fun confirm() {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(EXTRA_INSTALLMENTS_RESULT, installmentsViewModel.selectedInterval)
        )
        finish()
    }

    /**
     * Preselects the wheel from selectedInterval; for example, with days 7, 14, 30 and a selection
     * of 14, it shows index 1. A null or unmatched selection shows the last item, index 2, but
     * does not write that item back, so confirming without scrolling still returns the original
     * value.
     */
    private fun bindIntervals(list: List<InstallmentsInterval>) {
        // An empty list leaves the picker and price text as they were.
        if (!list.isNullOrEmpty()) {
            val currentInterval = list.find { it.daysInterval == installmentsViewModel.selectedInterval }
                ?: list.last()
            findViewById<TextView>(R.id.tv_installment).text = currentInterval.priceTitle
            val numberPicker = findViewById<NumberPicker>(R.id.installments).apply {
                // The range 0..size-1 makes the picker value equal to the list index, which the
                // listener relies on for list[newVal].
                this.minValue = 0
                this.maxValue = list.size - 1
                // Stops the wheel from looping from the last interval back to the first.
                this.wrapSelectorWheel = false
                displayedValues = list.map { it.title }.toTypedArray()
                value = list.indexOf(currentInterval)
                // For example, with an initial interval of 14, scrolling to 30 enables Confirm,
                // and scrolling back to 14 disables it again.
                setOnValueChangedListener { _, _, newVal ->
                    val newInterval = list[newVal]
                    installmentsViewModel.selectedInterval = newInterval.daysInterval
                    this@InstallmentsActivity.findViewById<TextView>(R.id.tv_installment).text = newInterval.priceTitle
                    // Confirm is only possible once the selection differs from the initial interval
                    this@InstallmentsActivity.findViewById<Button>(R.id.btnConfirm).isEnabled =
                        newInterval.daysInterval != installmentsViewModel.initialInterval
                }
            }
        }
    }
}
