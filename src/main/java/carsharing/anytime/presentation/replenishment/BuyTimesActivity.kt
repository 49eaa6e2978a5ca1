/*
 * Runs the screen for buying rubles, starting from an optional required amount passed in the
 * intent. The ViewPager's pages are kept in the fragments list. Each tiers emission from
 * BuyTimesViewModel adds a SelectTimeFragment and rebuilds the adapter. Page selection pushes the
 * chosen tier or free value into the view model. The pay button opens a confirmation dialog that
 * calls buyTimes. On success, ArrivalBuyTimesActivity is started for a result, and its RESULT_OK
 * closes this screen with RESULT_OK as well. An ERROR view state shows a dialog that offers to add
 * a card, and the rules are searched for the contract link.
 */
package carsharing.anytime.presentation.replenishment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.entities.profile.UserData
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import presenter.ActiveOrdersPresenter
import app.liveness2.ProfileViewModel

class BuyTimesActivity : AppCompatActivity() {

    /**
     * Stays null until the rules arrive with a matching entry, and until then the contract link
     * does nothing.
     */
    private var contractUrl: String? = null
    lateinit var viewModel: BuyTimesViewModel
    /**
     * The request code for ArrivalBuyTimesActivity, checked again in onActivityResult.
     */
    private val requestCode = 11123
    private val replenishmentViewModel by viewModel<ProfileViewModel>()
    private lateinit var paymentHelper: ActiveOrdersPresenter
    /**
     * Positions in this list match the pager's page positions, and both onPageSelected and
     * showPaymentDialog index into it by pager position.
     */
    val fragments = mutableListOf<Fragment>()

    companion object {
        private const val EXTRA_DIFFERENT = "extra_different"

        // The different parameter is the required amount in rubles; onCreate reads it back with a
        // default of 0 when the extra is missing.
        fun newIntent(context: Context, different: Int) =
            Intent(context, BuyTimesActivity::class.java).apply {
                putExtra(EXTRA_DIFFERENT, different)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_times)
        FirebaseAnalytics.getInstance(this)

        replenishmentViewModel.rulesLiveData.observe(this) { rules ->
            rules?.storeContractUrl()
        }

        replenishmentViewModel.loadRules()

        viewModel = getViewModel()
        viewModel.amount.value = intent.getIntExtra(EXTRA_DIFFERENT, 0)

        // The hint appears only for an amount of 1 or more, so 0 or a missing extra leaves it in
        // its layout state.
        if ((viewModel.amount.value ?: 0) >= 1) {
            findViewById<TextView>(ResourceIds.requiredAmountText).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.requiredAmountText).text =
                "Для бронирования необходимо ${viewModel.amount.value} РУБ."
        }

        viewModel.loadBonuses()
        paymentHelper = ActiveOrdersPresenter()

        findViewById<TextView>(ResourceIds.titleText).text = "Покупка рублей"
        findViewById<TextView>(ResourceIds.closeButton).text = "Закрыть"
        // The page margin and the padding are in pixels. A side padding of 160 with clipToPadding
        // off lets neighbouring pages show at the edges.
        findViewById<ViewPager>(ResourceIds.timesPager).pageMargin = 64
        findViewById<ViewPager>(ResourceIds.timesPager).setPadding(160, 0, 160, 0)
        findViewById<ViewPager>(ResourceIds.timesPager).clipToPadding = false
        findViewById<ViewPager>(ResourceIds.timesPager).isEnabled = false
        findViewById<ViewPager>(ResourceIds.timesPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                if (fragments[position] is CardTimeFragment) {
                    // the first page is the free amount page, so tiers are shifted by one
                    val bonus = viewModel.tiers.value!![position - 1].bonus()
                    val index = viewModel.tiers.value!![position - 1].index()
                    viewModel.onIndexChanged(index)
                    viewModel.selectedIndex = bonus
                    viewModel.publishIndex()
                } else {
                    val bonus = viewModel.bonusPercent.value
                    // On the free amount page, the last selectedValue is applied again so that it
                    // becomes the current choice.
                    viewModel.selectTime(viewModel.selectedValue, true)
                }
            }
        })

        viewModel.tiers.observe(this) {
            // This runs on every tiers emission. It appends a new SelectTimeFragment and rebuilds
            // the adapter from the whole list. The wheel counts thousands from zero: it opens at the
            // first thousand that covers the required amount, 27700 at 28000, and no amount at 1000.
            fragments.add(SelectTimeFragment.newInstance((((viewModel.amount.value ?: 0) + 999) / 1000 - 1).coerceAtLeast(0)))
            findViewById<ViewPager>(ResourceIds.timesPager).adapter =
                FragmentTabsAdapter(fragments, supportFragmentManager)
        }

        // Only a non-null value sets the label, while any indexData emission below sets the same
        // label.
        viewModel.timeData.observe(this) {
            if (it != null) {
                findViewById<TextView>(ResourceIds.payButton).text = "ПОПОЛНИТЬ"
            }
        }

        viewModel.indexData.observe(this) {
            findViewById<TextView>(ResourceIds.payButton).text = "ПОПОЛНИТЬ"
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
            else findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
        }

        // The result comes back in onActivityResult under requestCode, and a false value starts
        // nothing.
        viewModel.success.observe(this) { isSuccess ->
            if (isSuccess) startActivityForResult(
                Intent(this, ArrivalBuyTimesActivity::class.java),
                requestCode
            )
        }

        findViewById<TextView>(ResourceIds.payButton).setOnClickListener {
            showPaymentDialog()
        }

        viewModel.viewState.observe(this) {
            // Any other view state leaves the screen unchanged.
            if (it == BuyTimesViewModel.ViewState.ERROR) showPaymentErrorDialog()
        }
        findViewById<TextView>(ResourceIds.closeButton).setOnClickListener {
            Log.d("accepted", "onBackPressed")
            onBackPressed()
        }
        findViewById<TextView>(ResourceIds.contractLink).setOnClickListener {
            contractUrl?.let {
                startActivity(WebViewActivity.createGoogleDocIntent(this, it))
            }
        }
    }

    /**
     * forEach does not stop at the first match, so when two rules have this type, the url of the
     * later one is kept.
     */
    private fun List<Rule>.storeContractUrl() {
        forEach {
            if (it.type == "CERTIFICATE_PURCHASE_CONTRACT") contractUrl = it.url
        }
    }

    private fun showPaymentDialog() {
        // Without pages, fragments[currentItem] below would throw, so the button does nothing.
        if (fragments.isEmpty()) return
        // The value is captured when the dialog is built, so a page change while the dialog is
        // open does not change what buyTimes receives.
        val index = if (fragments[findViewById<ViewPager>(ResourceIds.timesPager).currentItem] is
            CardTimeFragment) viewModel.selectedIndex else viewModel.selectedValue
        // Copied to a local so that inside apply, where the dialog is the receiver, the name still
        // means the activity's resources.
        val resources = resources
        ActionAlertDialog().apply {
            title = resources.getString(R.string.approve_payment)
            // The note shows whatever timeData holds at this moment, including null if it has not
            // yet been set.
            note = "${viewModel.timeData.value} ${resources.getString(R.string.ruble)}"
            firstAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.make_payment)
            ) {
                viewModel.buyTimes(index)
            }
            // The back action has no callback, so it only closes the dialog.
            secondAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.back)
            )
        }.run {
            showOn(supportFragmentManager)
        }
    }

    private fun showPaymentErrorDialog() {
        val resources = resources
        ActionAlertDialog().apply {
            message = resources.getString(R.string.payment_error)
            note = resources.getString(R.string.check_bank_card)
            caption = resources.getString(R.string.add_new_card)
            firstAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.add_card),
            ) {
                // Passes this activity, 0 and a UserData made of empty strings, nulls and an empty
                // list.
                paymentHelper.addCard(
                    this@BuyTimesActivity,
                    0,
                    UserData("", "", "", "", "", "", "", null, null, null, UserData.Profile("", ""), null, null, listOf(), null)
                )
            }
            secondAction = ActionAlertDialog.Action(
                text = resources.getString(R.string.back)
            )
        }.run {
            showOn(supportFragmentManager)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other codes or other result codes, such as a canceled arrival screen, keep
        // this activity open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
