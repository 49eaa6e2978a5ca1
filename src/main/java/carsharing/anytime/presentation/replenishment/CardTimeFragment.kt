/*
 * Fills one bonus-tier card from the shared BuyTimesViewModel, using the position argument to pick
 * an entry of tiers and showing its percent, amount and currency unit.
 */
package carsharing.anytime.presentation.replenishment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class CardTimeFragment : Fragment() {
    lateinit var viewModel: BuyTimesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_info, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = getSharedViewModel()

        // Without arguments the card shows the first tier.
        val position = this.arguments?.getInt("position") ?: 0
        // tiers must already hold a list with an entry at position; a null value or a short list
        // throws here.
        val tier = viewModel.tiers.value!![position]

        requireView().findViewById<TextView>(ResourceIds.bonusPercentText).text =
            viewModel.tiers.value!![position].percent.toString() + getString(R.string.percent)

        // Amounts of 1000 and up are shown in thousands by integer division, e.g. 2500 shows 2,
        // while currencyUnit still gets the full amount.
        if (tier.amount > 999) {
            requireView().findViewById<TextView>(ResourceIds.amountText).text =
                (tier.amount / 1000).toString()
        } else {
            requireView().findViewById<TextView>(ResourceIds.amountText).text =
                tier.amount.toString()
        }

        requireView().findViewById<TextView>(ResourceIds.amountUnitText).text =
            currencyUnit(tier.amount)
    }

    companion object
}
