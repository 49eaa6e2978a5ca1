/*
 * Lists the user's bank cards, loaded through a view model shared with the host activity. Each
 * time the view model publishes a list, the observer moves the default card to the front, passes
 * the result to the host through BankFragmentListener and hands it to the adapter, which treats
 * row 0 as the default. Adapter taps either set the default card or, after a confirmation dialog,
 * unbind a card, both by bindingId. The host toggles edit mode, which needs the view already
 * created.
 */
package carsharing.anytime.presentation.profile.bank_card_list

import android.content.Context
import android.os.Bundle
import android.util.Log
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
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.ext.showConfirmDialog
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.profile.ProfileDialogs
import carsharing.anytime.presentation.profile.ProfileFragmentsActivity
import carsharing.anytime.utils.Callback
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BankCardListFragment: Fragment(), BankCardAdapter.CardActionListener {

    /**
     * Koin's sharedViewModel scopes the instance to the activity, so other fragments of the same
     * host see the same card list.
     */
    private val viewModel by sharedViewModel<BankCardsViewModel>()
    private var listener: BankFragmentListener? = null
    private lateinit var adapter: BankCardAdapter

    /**
     * Example of the reorder: [A, B default, C] becomes [B, A, C]; with several defaults, the last
     * one met ends up first. An empty list only shows a toast and hides the spinner, leaving view
     * visibility unchanged.
     */
    private val cardsObserver = Observer<List<BankCard>> { card ->

        val cardList = arrayListOf<BankCard>()
        if (card.isNotEmpty()) {
            // The default card is always shown first
            for (c in card){
                if(c.default){
                    cardList.add(0, c)
                }else{
                    cardList.add(c)
                }
            }

            listener?.updateCards(cardList)

            adapter.setCards(cardList)
            requireView().findViewById<ProgressBar>(R.id.bank_list_progress).visibility = View.GONE

            if(card.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.bank_list_empty_text).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.bank_list_recyclerview).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.bank_list_empty_text).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.bank_list_recyclerview).visibility = View.GONE
            }
        } else {
            showToast(requireContext(), "Список пуст")
            requireView().findViewById<ProgressBar>(R.id.bank_list_progress).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement BankFragmentListener and also be a ProfileFragmentsActivity,
        // since it is cast to that class.
        if (context is BankFragmentListener) {
            this.listener = context as ProfileFragmentsActivity
        } else {
            throw RuntimeException("$context must implement BankFragmentListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bank_card_list, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        // Empties the rows before reloading; the adapter already exists because onViewCreated runs
        // before onResume.
        adapter.clear()
        viewModel.loadBankCards()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ProgressBar>(R.id.bank_list_progress).visibility = View.VISIBLE

        ProfileDialogs.addCardDialog()

        // The observer is registered before the adapter exists; this works because LiveData
        // dispatches only once the view lifecycle is started, by which time initRecyclerView has
        // run.
        viewModel.bankCards.observe(viewLifecycleOwner, cardsObserver)

        viewModel.loadBankCards()

        initRecyclerView()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.bank_list_recyclerview).layoutManager = LinearLayoutManager(activity)
        adapter = BankCardAdapter(activity!!, this)
        requireView().findViewById<RecyclerView>(R.id.bank_list_recyclerview).adapter = adapter
    }

    override fun onCardClick(card: BankCard, position: Int) {
        Log.d("accepted", "${card.bindingId} --- $position")
        viewModel.setDefaultCard(card.bindingId)
    }

    override fun onDeleteClick(card: BankCard, position: Int) {
        Log.d("accepted", "${card.maskedPan} --- $position")

        // The card is unbound only when the user confirms the dialog.
        context?.showConfirmDialog(activity, "", "Вы действительно хотите удалить эту карту?", "", object : Callback {
            override fun onAction() {
                viewModel.unbindCard(card.bindingId)
            }
        }, "ДА")
    }

    /**
     * Redraws all rows so delete icons appear and row taps reach onCardClick.
     */
    fun enterEditMode() {
        adapter.setEditMode(true)
        adapter.notifyDataSetChanged()
    }

    fun exitEditMode() {
        adapter.setEditMode(false)
        adapter.notifyDataSetChanged()
    }
}
