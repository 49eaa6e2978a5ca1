/*
 * RecyclerView adapter that lists Places autocomplete predictions and publishes the place id of a
 * tapped row. Each view holder has its own subject, and onCreateViewHolder subscribes the
 * adapter-wide subject to it. As a result, the clicks from every holder are merged into the one
 * stream exposed by selections. updatePredictions replaces the list contents in place and then
 * redraws every row.
 */
package app.ui.adapters

import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import com.google.android.libraries.places.api.model.AutocompletePrediction
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

class PlacesAutocompleteAdapter : RecyclerView.Adapter<PlacesAutocompleteAdapter.PredictionViewHolder>() {
    private var predictions: MutableList<AutocompletePrediction>? = ArrayList()
    private val selectionSubject = PublishSubject.create<String>()
    /**
     * A single bold span reused when reading every prediction's primary and secondary text.
     */
    private val boldStyle = StyleSpan(Typeface.BOLD)

    private fun getPlaceId(i: Int): String {
        return predictions!![i].placeId
    }

    private fun getPrimaryText(i: Int): String {
        return predictions!![i].getPrimaryText(boldStyle).toString()
    }

    private fun getSecondaryText(i: Int): String {
        return predictions!![i].getSecondaryText(boldStyle).toString()
    }

    override fun onBindViewHolder(
        holder: PlacesAutocompleteAdapter.PredictionViewHolder,
        position: Int
    ) {
        holder.bind(getPrimaryText(position), getSecondaryText(position), getPlaceId(position))
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): PlacesAutocompleteAdapter.PredictionViewHolder {
        val vh = PredictionViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.custom_expandable_list_item,
                viewGroup,
                false
            )
        )
        // Subscribing here rather than in onBindViewHolder links each holder to the adapter stream
        // once, not on every rebind.
        vh.selections.subscribe(selectionSubject)
        return vh
    }

    /**
     * This is a hot stream, so subscribers receive only the place ids tapped after they subscribe.
     */
    val selections: Observable<String>
        get() = selectionSubject

    override fun getItemCount(): Int {
        return if (predictions != null) predictions!!.size else 0
    }

    fun updatePredictions(list: List<AutocompletePrediction>) {
        // Clears and then refills the existing list, so the rows reflect only the latest
        // predictions.
        if(null!=predictions) predictions!!.clear()
        if(null!=predictions) predictions!!.addAll(list)
        notifyDataSetChanged()
    }

    class PredictionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val primaryTextView: TextView = view.rootView.findViewById(
            R.id.text1)
        private val secondaryTextView: TextView = view.rootView.findViewById(
            com.appsflyer.R.id.text2)
        private val selectionSubject = PublishSubject.create<String>()

        fun bind(primaryText: String, secondaryText: String, placeId: String) {
            // Shows the primary text upper-cased using the default locale.
            primaryTextView.text = primaryText.toUpperCase()
            secondaryTextView.text = secondaryText
            // Rebinding replaces the listener, so a recycled row emits the place id it was most
            // recently bound to.
            itemView.setOnClickListener { selectionSubject.onNext(placeId) }
        }

        val selections: Observable<String>
            get() = selectionSubject
    }
}
