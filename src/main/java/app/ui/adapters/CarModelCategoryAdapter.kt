/*
 * RecyclerView adapter that shows car model categories by name, with a single selected row marked
 * by an indicator. Callers supply the list through setCategories and may move the selection
 * through setSelectedPosition. Tapping an unselected row first reports its position through the
 * callback and then makes that row the selection. Every change redraws the whole list.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.Function1 as OneArgFunction
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.CarModelCategory

class CarModelCategoryAdapter(private val context: Context, private var onItemClick: OneArgFunction<Int, Unit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var categories: List<CarModelCategory> = emptyList()
    /**
     * Starts at 0, so the first category shows as selected as soon as a list is set.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(i: Int) {
        this.selectedPosition = i
        notifyDataSetChanged()
    }

    fun setCategories(list: List<CarModelCategory>) {
        this.categories = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        holder.itemView.apply {
            val category = categories[position]
            findViewById<TextView>(ResourceIds.categoryName).text = category.name
            findViewById<View>(ResourceIds.selectedIndicator).visibility =
                if (position == selectedPosition) View.VISIBLE else View.GONE
            // Taps on the already selected row do nothing. Otherwise the callback runs before
            // selectedPosition changes, so code it triggers still sees the old selection.
            setOnClickListener {
                if (position != selectedPosition) {
                    onItemClick.invoke(position)
                    selectedPosition = position
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_car_model_category, parent, false))
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
