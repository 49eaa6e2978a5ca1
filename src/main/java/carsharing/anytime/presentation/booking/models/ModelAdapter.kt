/*
 * Shows a vertical list of car models in which each row's alpha, text size and image margin follow
 * how close the row is to the selection slot. Rows are sized by applyItemHeight from itemHeight.
 * The scroll listener, which the host must attach to the RecyclerView, drives
 * ModelViewHolder.applyProgress while scrolling. When scrolling stops it records selectedPosition
 * and, if focused, reports that model. holdersByView links item views back to their holders so the
 * scroll callbacks can reach them.
 */
package carsharing.anytime.presentation.booking.models

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Model

import kotlin.math.abs

import ru.belnolor.util.android.extensions.childs

class ModelAdapter(
    context: Context,
    private val models: List<Model>
) : RecyclerView.Adapter<ModelViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Row height in pixels, taken from a dimension until setItemHeight replaces it; it is also the
     * unit for every progress calculation below.
     */
    private var itemHeight = context.resources.getDimensionPixelSize(R.dimen.item_model_car_height_default)
    /**
     * Index into models of the current selection; it starts at the first model and changes only
     * when scrolling stops.
     */
    private var selectedPosition = 0
    /**
     * Gates selectedListener: while false, selections made by scrolling are recorded but not
     * reported.
     */
    private var focused = false

    /**
     * Filled on each bind; a holder's itemView never changes, so a recycled view keeps pointing to
     * its current holder.
     */
    private val holdersByView = mutableMapOf<View, ModelViewHolder>()

    private var clickListener: ((Model) -> Unit)? = null
    private var selectedListener: ((Model) -> Unit)? = null

    val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val lm = recyclerView.layoutManager

            if (lm is LinearLayoutManager) {
                if (lm.orientation == LinearLayoutManager.VERTICAL) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateItemAlphas(recyclerView)
                        // Takes the first visible adapter position, which is -1 when there are no
                        // children; the range check below filters that out.
                        selectedPosition = lm.findFirstVisibleItemPosition()
                        if (focused && selectedPosition >= 0 && selectedPosition < models.size) {
                            selectedListener?.invoke(models[selectedPosition])
                        }
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val lm = recyclerView.layoutManager

            if (lm is LinearLayoutManager) {
                if (lm.orientation == LinearLayoutManager.VERTICAL) {
                    val childs = recyclerView.childs()
                    // Row leaving through the slot: progress = (itemHeight/2 + top)/itemHeight, so
                    // with itemHeight 200 a top of -100 gives 0, a top of 0 gives 0.5 and a top of
                    // 100 gives 1.
                    childs.firstOrNull { it.top >= -itemHeight / 2 }?.let {
                        val itemProgress = (itemHeight / 2 - (-it.top.toFloat())) / itemHeight
                        holdersByView[it]?.applyProgress(itemProgress)
                    }
                    // Row coming in below the slot: with itemHeight 200, a top of 100 gives 1 and
                    // a top of 300 gives 0.
                    childs.firstOrNull { it.top >= itemHeight / 2 }?.let {
                        val itemProgress = 1f - (abs(it.top).toFloat() - itemHeight / 2) / itemHeight
                        holdersByView[it]?.applyProgress(itemProgress)
                    }
                }
            }
        }

    }

    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        applyItemHeight(holder.itemView)
        holder.bind(models[position], position == selectedPosition)
        // position is captured at bind time, so the click reports the model this row was last
        // bound to.
        holder.itemView.setOnClickListener { clickListener?.invoke(models[position]) }
        holdersByView[holder.itemView] = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        val view = layoutInflater.inflate(R.layout.item_model_car, parent, false)
        applyItemHeight(view)
        return ModelViewHolder(view)
    }

    override fun getItemCount() = models.size

    // two items share the given height
    fun setItemHeight(height: Int) {
        // Integer halving, so an odd height loses a pixel; rebinding all rows reapplies the new
        // height.
        this.itemHeight = height / 2
        notifyDataSetChanged()
    }

    fun setFocused(focused: Boolean) {
        this.focused = focused
        // Reports the current selection as soon as focus arrives, so the listener need not wait
        // for a scroll.
        if (focused && models.isNotEmpty() && selectedPosition >= 0 && models.size > selectedPosition) {
            selectedListener?.invoke(models[selectedPosition])
        }
    }

    fun setOnModelSelectedListener(listener: (Model) -> Unit) {
        selectedListener = listener
    }

    fun setOnModelClickListener(listener: (Model) -> Unit) {
        clickListener = listener
    }

    /**
     * Settles the looks after a scroll stops: a row partly above the top and a row within 5 px of
     * 1.5 × itemHeight become inactive, and a row within 5 px of itemHeight/2 becomes fully
     * selected.
     */
    private fun updateItemAlphas(recyclerView: RecyclerView) {
        val childs = recyclerView.childs()

        childs.firstOrNull { it.top < 0 }?.let {
            holdersByView[it]?.applyProgress(0f)
        }
        childs.firstOrNull { abs(it.top - itemHeight / 2) < 5 }?.let {
            holdersByView[it]?.applyProgress(1f)
        }
        childs.firstOrNull { abs(it.top - itemHeight * 1.5) < 5 }?.let {
            holdersByView[it]?.applyProgress(0f)
        }
    }

    private fun applyItemHeight(view: View) {
        // Zero means no height is known yet, so the inflated layout height is kept.
        if (itemHeight == 0) return
        val lp = view.layoutParams
        lp.height = itemHeight
        view.layoutParams = lp
        view.requestLayout()
    }

}
