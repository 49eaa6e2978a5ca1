/*
 * Lists rule documents in a RecyclerView, one row per Rule, and reports row taps to the listener
 * given at construction. The owner passes a new list through setRules, which replaces the whole
 * backing list and redraws every row. Each bind sets the title from the rule type and attaches the
 * click handler.
 */
package carsharing.anytime.presentation.agreements

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Rule

internal class RulesAdapter(
    private val context: Context,
    private val listener: RuleClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setRules is called.
     */
    private var rules = ArrayList<Rule>()

    fun setRules(rules: ArrayList<Rule>) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up only
        // after another notify.
        this.rules = rules
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rules.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The raw type is written first and stays as the title for any type the when below does
        // not match.
        holder.itemView.findViewById<TextView>(ResourceIds.ruleTitle).text = rules[position].type
        holder.itemView.setOnClickListener { v -> listener.onRuleClick(rules[position]) }
        // Known rule types get a readable title instead of the raw type
        when (rules[position].type) {
            "PERSONAL_DATA_PROCESSING_AGREEMENT" -> holder.itemView.findViewById<TextView>(
                ResourceIds.ruleTitle
            ).text =
                "СОГЛАСИЕ НА ОБРАБОТКУ ПЕРСОНАЛЬНЫХ ДАННЫХ"

            "PRIVACY_POLICY" -> holder.itemView.findViewById<TextView>(ResourceIds.ruleTitle).text =
                "ПОЛИТИКА В ОТНОШЕНИИ ОБРАБОТКИ ПЕРСОНАЛЬНЫХ ДАННЫХ"

            "TERMS_OF_USE" -> holder.itemView.findViewById<TextView>(ResourceIds.ruleTitle).text =
                "Соглашение об использовании Интернет–Сервисом и программным обеспечением «ROADLY Go»"
            "CAR_RENT_AGREEMENT" -> holder.itemView.findViewById<TextView>(ResourceIds.ruleTitle).text =
                "ДОГОВОР АРЕНДЫ ТРАНСПОРТНОГО СРЕДСТВА БЕЗ ЭКИПАЖА"
            "CERTIFICATE_PURCHASE_CONTRACT" -> holder.itemView.findViewById<TextView>(ResourceIds.ruleTitle).text =
                "Договор купли-продажи сертификатов"
            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Every row uses the same layout and a plain holder; views are looked up by id at bind
        // time instead of being cached in the holder.
        return RuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rules, parent, false))
    }

    interface RuleClickListener {
        fun onRuleClick(rule: Rule)
    }

    internal class RuleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
