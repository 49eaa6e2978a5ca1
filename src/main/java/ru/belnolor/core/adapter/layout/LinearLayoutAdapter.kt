/*
 * Keeps a LinearLayout's child views in step with a list of UiData. setData diffs the previous
 * list against the new one with DiffUtil and applies the resulting inserts, removals, moves and
 * changes to the container's children through a ListUpdateCallback. New views come from
 * viewCreateProvider, and existing views are refreshed through viewChangeProvider.
 */
package ru.belnolor.core.adapter.layout

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import ru.belnolor.core.adapter.DiffCallback
import ru.belnolor.core.adapter.UiData

class LinearLayoutAdapter<V : View, D : UiData>(
    private val containerProvider: () -> LinearLayout,
    private val viewCreateProvider: (UiData) -> V,
    private val viewChangeProvider: (View, UiData) -> Unit
) {
    internal var currentData: List<UiData> = emptyList()
    /**
     * The last list applied to the views, which is the baseline for the next diff.
     */
    private var oldData: List<UiData> = emptyList()

    private val updateCallback: ListUpdateCallback by lazy {
        object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                repeat(count) {
                    val adapterPosition = position + it
                    // For example, old [A, B] and new [A, C, B] give onInserted(1, 1), which
                    // builds a view for currentData[1] = C at child index 1.
                    containerProvider().addView(
                        viewCreateProvider(currentData[adapterPosition]),
                        adapterPosition
                    )
                }
            }

            override fun onRemoved(position: Int, count: Int) =
                containerProvider().removeViews(position, count)

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                containerProvider().run {
                    getChildAt(fromPosition).also {
                        removeViewAt(fromPosition)
                        addView(it, toPosition)
                    }
                }
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                repeat(count) {
                    val adapterPosition = position + it
                    viewChangeProvider(
                        containerProvider().getChildAt(adapterPosition),
                        currentData[adapterPosition]
                    )
                }
            }
        }
    }

    fun setData(currentData: List<UiData>) {
        // This is assigned before dispatching because the insert and change callbacks read items
        // from currentData.
        this.currentData = currentData

        DiffUtil.calculateDiff(DiffCallback(oldData, this.currentData), true)
            .dispatchUpdatesTo(updateCallback)

        oldData = this.currentData
    }
}
