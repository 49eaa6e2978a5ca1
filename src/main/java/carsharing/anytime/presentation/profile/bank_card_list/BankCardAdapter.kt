/*
 * Shows bank cards as RecyclerView rows. Each masked number is formatted into four groups, and a
 * brand icon is picked from its leading digits. Row 0 is always drawn as the default card, so the
 * caller must put the default card first. An edit-mode flag, read while binding and on clicks,
 * decides whether taps reach the CardActionListener and whether delete icons show. Setting the
 * flag does not redraw rows, so callers must notify the adapter afterwards.
 */
package carsharing.anytime.presentation.profile.bank_card_list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.BankCard

class BankCardAdapter (
    private val context: Context,
    private val listener: CardActionListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the list reference passed to setCards rather than a copy, so clear() empties the
     * caller's list too.
     */
    private var cards: ArrayList<BankCard> = arrayListOf()

    private var editMode: Boolean = false

    fun isEditMode(): Boolean {
        return editMode
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    class BankCardViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Replaces the whole list and redraws every row; no per-item change notices are sent.
     */
    fun setCards(cards: ArrayList<BankCard>) {
        this.cards = cards
        notifyDataSetChanged()
    }

    fun clear() {
        cards.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = cards[position]

        if(position == 0) {
            holder.itemView.findViewById<TextView>(R.id.item_bank_default_text).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.item_bank_default_text).visibility = View.GONE
        }

        // The delete icon stays hidden on row 0 even in edit mode, so the default card offers no
        // delete tap here.
        if(editMode && position != 0) {
            holder.itemView.findViewById<ImageView>(R.id.item_bank_delete_image).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.item_bank_delete_image).visibility = View.GONE
        }

        // maskedPan must hold at least 16 characters or substring throws; a 16-character value is
        // split 4+4+4+4 with spaces between the groups.
        holder.itemView.findViewById<TextView>(R.id.item_bank_card_number).text = "${card.maskedPan.substring(0, 4)} ${card.maskedPan.substring(4, 8)} ${
            card.maskedPan.substring(8, 12)
        } ${card.maskedPan.substring(12, 16)}"

        holder.itemView.findViewById<ImageView>(R.id.item_bank_delete_image).setOnClickListener {
            handleDeleteClick(card, position, it)
        }

        holder.itemView.setOnClickListener {
            handleItemClick(card, position, it)

        }

        // The card brand icon is picked from the leading digits of the card number
        val cardType = card.maskedPan.substring(0, 1)
        val cardTypeDouble = card.maskedPan.substring(0, 2)
        val cardTypeQuadriple = card.maskedPan.substring(0, 4)
        val image = holder.itemView.findViewById<ImageView>(R.id.item_bank_image)

        // Order matters: two-digit prefixes are tested before the single digit, and the four-digit
        // list before the 50 to 55 range. So a number starting 5018 takes the maestro icon even
        // though 50 also falls in that range.
        if(cardTypeDouble == "34" || cardTypeDouble == "37") {
            image.setImageResource(R.drawable.amex)
        } else if(cardTypeDouble == "62" || cardTypeDouble == "88") {
            image.setImageResource(R.drawable.china_union)
        } else if(cardType == "4") {
            image.setImageResource(R.drawable.visa)
        } else if(cardTypeQuadriple == "5018" || cardTypeQuadriple == "5020" || cardTypeQuadriple == "5038" || cardTypeQuadriple == "5612"
            || cardTypeQuadriple == "5893" || cardTypeQuadriple == "6304" || cardTypeQuadriple == "6762" || cardTypeQuadriple == "6763"
            || cardTypeQuadriple == "0604" || cardTypeQuadriple == "6390") {
            image.setImageResource(R.drawable.maestro)
        } else if(cardTypeDouble.toIntOrNull()?.let { it in 50..55 } == true) {
            image.setImageResource(R.drawable.mastercard)
        } else {
            image.setImageResource(R.drawable.debit)
        }
    }

    private fun handleItemClick(card: BankCard, position: Int, view: View) {
        if (isEditMode()) {
            listener.onCardClick(card, position)
        }
    }

    private fun handleDeleteClick(card: BankCard, position: Int, view: View) {
        if (isEditMode()) {
            listener.onDeleteClick(card, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BankCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false))
    }

    interface CardActionListener {
        fun onCardClick(card: BankCard, position: Int)
        fun onDeleteClick(card: BankCard, position: Int)
    }
}
