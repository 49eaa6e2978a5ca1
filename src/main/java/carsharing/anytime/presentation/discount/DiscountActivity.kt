/*
 * Shows one of three two-column tables, chosen by the list_type extra: mileage costs loaded
 * through the view model, per-car liability limits, or a fixed discount table. onCreate wires
 * observers for errors, view state and rules, then fills in the headings and a DiscountAdapter.
 * Rules from the view model supply the rental agreement URL, which the agreement card opens in a
 * web view. View-state changes dim the content and toggle the progress bar while loading.
 */
package carsharing.anytime.presentation.discount

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.arrival.DiscountAdapter
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.presentation.replenishment.WebViewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class DiscountActivity : AppCompatActivity() {

    /**
     * Fixed rows for list type 2, each pairing a spend threshold with its discount percentage.
     */
    private val discountRows = arrayListOf(
        Pair("40 000 РУБ.", "10%"),
        Pair("120 000 РУБ.", "15%"),
        Pair("240 000 РУБ.", "25%"),
        Pair("732 000 РУБ.", "30%"),
        Pair("1 456 001 РУБ.", "40%")
    )

    /**
     * Fixed rows for list type 1, each pairing a car model with its damage liability cap.
     */
    private val carRows = arrayListOf(
        Pair("Audi A3", "до 50 000 РУБ."),
        Pair("Audi Q3", "до 50 000 РУБ."),
        Pair("Audi TT", "до 50 000 РУБ."),
        Pair("BMW 320i", "до 50 000 РУБ."),
        Pair("MINI Cooper 3D", "до 50 000 РУБ."),
        Pair("MINI Cooper 5D", "до 50 000 РУБ."),
        Pair("Mercedes GLC", "до 80 000 РУБ."),
        Pair("Mercedes E200", "до 80 000 РУБ."),
        Pair("Mercedes Benz G 500", "до 95 000 РУБ.")
    )

    /**
     * Created in onCreate according to the list type. It stays null if list_type is not 0, 1 or 2,
     * and then the list shows nothing.
     */
    private var adapter: DiscountAdapter? = null
    /**
     * Null until rules arrive, and while it is null a click on the agreement card does nothing.
     */
    private var rentalAgreementUrl: String? = null

    /**
     * Keeps the URL of the last CAR_RENT_AGREEMENT rule in the list. A null list, or a list
     * without such a rule, leaves the earlier URL in place.
     */
    private fun applyRules(list: List<Rule>?) {
        if (list != null) {
            for (rule in list) {
                if (rule.type == "CAR_RENT_AGREEMENT") {
                    this.rentalAgreementUrl = rule.url
                }
            }
        }
    }

    /**
     * Replaces the rows; does nothing while the adapter is null.
     */
    private fun updateAdapter(items: List<Pair<String, String>>) {
        adapter?.setItems(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount)
        // A missing list_type extra defaults to 2, the discount table.
        val intent = intent

        viewModel.getErrorMessage().observe(this, this::showToast)
        // stateObserver and itemsObserver are field initialisers that run at construction, before
        // onCreate, so they are already set here even though they are declared further down.
        viewModel.getViewState().observe(this, stateObserver)

        // Rules are loaded for every list type because the agreement card listener is set for all
        // of them.
        viewModel.getRules().observe(this) { rules: List<Rule>? -> applyRules(rules) }
        viewModel.loadRules()

        // 0: mileage costs loaded from the view model, 1: liability limits per car, 2: discount table
        when (intent.getIntExtra("list_type", 2)) {
            0 -> {
                // Starts empty; rows arrive later through itemsObserver once loadModels
                // emits.
                adapter = DiscountAdapter(emptyList())

                findViewById<TextView>(R.id.topic_item).text = "Стоимость перепробега"
                findViewById<TextView>(R.id.sub_description).text =
                    "Учитывается общий пробег за все дни"
                findViewById<TextView>(R.id.description).text =
                    "Стоимость 1 км, при превышении суточного пробега:"

                // Only types 0 and 1 make the card visible; type 2 leaves its visibility as the
                // layout defines it.
                findViewById<CardView>(R.id.agreement).visibility = View.VISIBLE

                // Each list emitted after loadModels replaces the adapter rows through
                // updateAdapter.
                viewModel.getCosts().observe(this, itemsObserver)
                viewModel.loadModels()
            }

            1 -> {
                adapter = DiscountAdapter(carRows)

                findViewById<TextView>(R.id.topic_item).text = "Ограничения по автомобилям"
                findViewById<TextView>(R.id.sub_description).text =
                    "Ответственность при повреждениях"
                findViewById<TextView>(R.id.description).text =
                    "При наличии вины - вы оплачиваете ущерб не более суммы ограничения по франшизе:"

                findViewById<CardView>(R.id.agreement).visibility = View.VISIBLE
            }

            2 -> {
                adapter = DiscountAdapter(discountRows)

                findViewById<TextView>(R.id.topic_item).text = "Таблица скидок"
                findViewById<TextView>(R.id.sub_description).text =
                    "Скидка действует при оплате аренды"
                findViewById<TextView>(R.id.description).text = "Рассчитывается автоматически до оплаты"
            }
        }

        findViewById<TextView>(R.id.topic_item_agreement).text = "ДОГОВОР АРЕНДЫ ТРАНСПОРТНОГО СРЕДСТВА БЕЗ ЭКИПАЖА"
        findViewById<CardView>(R.id.agreement).setOnClickListener { v -> openRentalAgreement(v) }

        // Attached after the when block so the adapter chosen by the matching branch, or null, is
        // used.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<TextView>(R.id.back).setOnClickListener { v ->
            closeScreen(v)
        }
    }

    /**
     * Passes this activity and the stored URL to WebViewActivity.createGoogleDocIntent; it does
     * nothing while the URL is null.
     */
    private fun openRentalAgreement(view: View?) {
        this.rentalAgreementUrl?.let {
            val url = this@DiscountActivity

            startActivity(
                WebViewActivity.createGoogleDocIntent(url, it)
            )
        }
    }

    private fun closeScreen(view: View?) {
        finish()
    }

    /**
     * Resolved lazily through Koin on first access, which happens in onCreate.
     */
    private val viewModel: DiscountViewModel by viewModel()

    private val itemsObserver = Observer<List<Pair<String, String>>> { items ->
        updateAdapter(items)
    }

    /**
     * Null states and any state other than the three handled are ignored. NormalState and
     * FinishState both restore full opacity and hide the progress bar.
     */
    private val stateObserver = Observer { state: ViewState? ->
        state?.let {
            when (state) {
                ViewState.NormalState -> {
                    findViewById<ConstraintLayout>(R.id.constraint).alpha = 1.0f
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }

                // While loading, the content is dimmed to 30% opacity and the spinner is shown.
                ViewState.LoadingState -> {
                    findViewById<ConstraintLayout>(R.id.constraint).alpha = 0.3f
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                }

                ViewState.FinishState -> {
                    findViewById<ConstraintLayout>(R.id.constraint).alpha = 1.0f
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }

                else -> {}
            }
        }
    }
}
