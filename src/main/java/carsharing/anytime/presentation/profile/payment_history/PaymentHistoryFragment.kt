/*
 * Lists the user's payment transactions from the activity-scoped `BankCardsViewModel`.
 * `onViewCreated` builds the list and its adapter, shows the spinner, observes `transactions`, and
 * then asks the view model to load. Each list it emits goes to the adapter, hides the spinner, and
 * switches between the list and the empty text. The adapter reports row taps back here. A
 * transaction with a url opens in `WebViewActivity`; one without shows a toast.
 */
package carsharing.anytime.presentation.profile.payment_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bankcards.BankCardsViewModel
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Transactions
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.replenishment.WebViewActivity

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PaymentHistoryFragment : Fragment(), TransactionsAdapter.OnTransactionClickListener {

    /**
     * Stays null until `setupRecyclerView`. `showTransactions` dereferences it with `!!`, so setup
     * must run before the observer is registered.
     */
    private var adapter: TransactionsAdapter? = null

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BankCardsViewModel>(
            owner =
            {
                ViewModelOwner.from(
                    requireActivity(),
                    requireActivity()
                )
            })
    }

    /**
     * Bound to the view lifecycle in `onViewCreated`, so emissions stop when the view is
     * destroyed.
     */
    private val transactionsObserver = Observer<List<Transactions>> { transactions ->
        showTransactions(transactions)
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
    }

    private fun showTransactions(transactions: List<Transactions>) {
        // The emitted list must be an `ArrayList` at runtime, because it is cast before being
        // passed to the adapter. The adapter keeps that same list object.
        adapter!!.setItems(transactions as ArrayList<Transactions>)
        // The spinner is hidden for both empty and non-empty results.
        hideLoading()
        if (transactions.isNotEmpty()) {
            showTransactionList()
        } else {
            showEmptyState()
        }
    }

    /**
     * The layout manager is set before the adapter, and the adapter reference is kept so later
     * emissions update the same instance.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ResourceIds.transactionsList)
            .setLayoutManager(LinearLayoutManager(activity))
        adapter = TransactionsAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(ResourceIds.transactionsList)
            .setAdapter(adapter)
    }

    private fun showEmptyState() {
        requireView().findViewById<TextView>(ResourceIds.emptyText).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ResourceIds.transactionsList).visibility = View.GONE
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
    }

    private fun showTransactionList() {
        requireView().findViewById<TextView>(ResourceIds.emptyText).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ResourceIds.transactionsList).visibility = View.VISIBLE
    }

    override fun onTransactionClick(transaction: Transactions) {
        // A non-null url is passed to `WebViewActivity.createGoogleDocIntent`; otherwise a toast
        // appears, but only while a context is attached.
        if (transaction.url != null) {
            startActivity(WebViewActivity.createGoogleDocIntent(requireContext(), transaction.url))
        } else {
            context?.showToast("Документ не загружен")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_payment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before `observe`, because a cached value may be delivered as soon as the view
        // starts and `showTransactions` needs the adapter.
        setupRecyclerView()

        showLoading()

        // The view model outlives this view, so on a return visit the previous list can arrive
        // first and the fresh load replaces it.
        viewModel.transactions.observe(viewLifecycleOwner, transactionsObserver)
        // Called after observing so the loaded result is delivered to `transactionsObserver`.
        viewModel.loadTransactions()
    }
}
