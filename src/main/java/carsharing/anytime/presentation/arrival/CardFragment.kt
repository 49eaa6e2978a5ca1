/*
 * Shows one card built from a CardData stored in the fragment arguments and turns clicks on its
 * box row and OK button into Rx streams. newInstance stores the data, and onCreateView reads it
 * back, fills the views and attaches listeners that push into private PublishSubjects, which
 * callers see only as Observables. cardView is exposed once the view exists, so a pager listener
 * can change the card's scale and elevation.
 */
package carsharing.anytime.presentation.arrival

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class CardFragment : Fragment() {

    companion object {

        /**
         * The same key is read back in onCreateView, so both places must match.
         */
        fun newInstance(data: CardData): CardFragment {
            val fragment = CardFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("extra_card_data", data)
            }
            return fragment
        }
    }

    /**
     * A PublishSubject replays nothing, so only subscribers present at click time receive the
     * event; the adapter subscribes right after construction.
     */
    private val boxClickSubject = PublishSubject.create<Unit>()
    private val okClickSubject = PublishSubject.create<Unit>()

    val boxClicks: Observable<Unit>
        get() = boxClickSubject

    val okClicks: Observable<Unit>
        get() = okClickSubject

    /**
     * Null until onCreateView runs; only this fragment assigns it.
     */
    var cardView: CardView? = null
        private set

    private fun okClicked(view: View) {
        okClickSubject.onNext(Unit)
    }
    private fun boxClicked(view: View) {
        boxClickSubject.onNext(Unit)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_card, container, false)
        cardView = view.findViewById<View>(R.id.cardView) as CardView
        // Reserves room for elevation up to eight times the layout's resting value, the same
        // factor as CardConstants.elevationMultiplier.
        cardView!!.maxCardElevation = cardView!!.cardElevation * 8
        // A missing argument or one of another type yields null, leaving the inflated layout
        // unfilled and with no click listeners.
        val data = arguments?.getSerializable("extra_card_data") as? CardData
        if (data != null) {
            view.findViewById<TextView>(ResourceIds.titleId).text = data.title
            view.findViewById<TextView>(ResourceIds.textId).text = data.text
            view.findViewById<ImageView>(ResourceIds.iconId).setImageResource(data.iconId)
            // The box row becomes visible and clickable only when cardBoxText is set; otherwise it
            // keeps the layout's own visibility.
            data.cardBoxText?.let {
                view.findViewById<TextView>(ResourceIds.cardBoxTextId).text = it
                view.findViewById<ConstraintLayout>(ResourceIds.cardBoxLayoutId).visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(ResourceIds.cardBoxLayoutId).setOnClickListener { this@CardFragment.boxClicked(it) }
            }
            // Only the last card has its button relabeled; the others keep the layout text.
            if (data.isLast) {
                view.findViewById<TextView>(ResourceIds.okId).text = "OK"
            }
            // Every card's button emits okClicks, not only the last card's.
            view.findViewById<TextView>(ResourceIds.okId).setOnClickListener { this@CardFragment.okClicked(it) }
        }
        return view
    }
}
