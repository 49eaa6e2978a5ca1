package ru.belnolor.core.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import ru.belnolor.core.adapter.DiffCallback
import ru.belnolor.core.adapter.UiData

/**
 * Keeps the children of a [ViewGroup] in sync with a list of [UiData] using [DiffUtil].
 */
class ViewGroupAdapter<V : View, D : UiData>(
    private val containerProvider: () -> ViewGroup?,
    private val viewCreateProvider: (parent: ViewGroup, uiData: D) -> V?,
    private val viewChangeProvider: (view: V, uiData: D) -> Unit?
) {

    private var oldData: List<UiData> = emptyList()
    private var currentData: List<UiData> = emptyList()

    private val updateCallback by lazy {
        object : ListUpdateCallback {
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                val group = containerProvider() ?: return
                // Updates are dispatched from the end, so the children after the change already
                // match the tail of currentData; the offset maps the position into currentData.
                val offset = currentData.size - group.childCount
                repeat(count) {
                    val data = getItem(position + it + offset)
                    val view = group.getChildAt(position + it) as? V
                    if (data != null && view != null) viewChangeProvider(view, data)
                }
            }

            override fun onInserted(position: Int, count: Int) {
                val group = containerProvider() ?: return
                // Updates are dispatched from the end, so the children after the insert already
                // match the tail of currentData; the offset maps the position into currentData.
                val offset = currentData.size - group.childCount - count
                repeat(count) {
                    val data = getItem(position + it + offset)
                    if (data != null) group.addView(viewCreateProvider(group, data), position + it)
                }
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                val group = containerProvider() ?: return
                // The existing view is detached and re-added, so it is kept rather than recreated.
                val view = group.getChildAt(fromPosition) ?: return
                group.removeViewAt(fromPosition)
                group.addView(view, toPosition)
            }

            override fun onRemoved(position: Int, count: Int) {
                containerProvider()?.removeViews(position, count)
            }
        }
    }

    fun setData(currentData: List<UiData>) {
        // Set before diffing so the callbacks read the new items through getItem.
        this.currentData = currentData
        // true turns on move detection, which is what produces onMoved calls.
        DiffUtil.calculateDiff(DiffCallback(oldData, currentData), true)
            .dispatchUpdatesTo(updateCallback)
        // The next setData diffs against this list.
        oldData = this.currentData
    }

    /**
     * Null when the position is outside currentData.
     */
    private fun getItem(position: Int): D? {
        return currentData.getOrNull(position) as? D
    }
}
