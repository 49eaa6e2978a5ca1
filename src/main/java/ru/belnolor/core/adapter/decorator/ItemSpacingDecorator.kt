/*
 * Fills each item's offset rect for a RecyclerView. The first item uses firstTop, firstLeft and
 * firstBottom, the last item uses lastRight and lastBottom, and every other side uses the each*
 * values. The first* and last* constructor defaults fall back to the each* values. Subclasses can
 * replace the whole rect for chosen items through provideSpecialOffset.
 */
package ru.belnolor.core.adapter.decorator

import android.graphics.Rect
import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

open class ItemSpacingDecorator(
    @Px private val eachHorizontal: Int = 0,
    @Px private val eachBottom: Int = 0,
    @Px private val eachTop: Int = 0,
    @Px private val firstTop: Int = eachTop,
    @Px private val firstBottom: Int = eachBottom,
    @Px private val firstLeft: Int = eachHorizontal,
    @Px private val lastRight: Int = eachHorizontal,
    @Px private val lastBottom: Int = eachBottom
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // A view that no longer has an adapter position yields RecyclerView.NO_POSITION (-1) and
        // gets the each* values, except when itemCount is 0, where -1 equals lastItemIndex.
        val currentItemIndex = parent.getChildAdapterPosition(view)
        val lastItemIndex = state.itemCount - 1

        val isFirstItem = currentItemIndex == 0
        val isLastItem = currentItemIndex == lastItemIndex

        // A non-null rect replaces all four sides, so the first and last rules do not apply to
        // that item.
        val specialOffset = provideSpecialOffset(view, currentItemIndex, parent)
        if (specialOffset != null) {
            outRect.set(specialOffset)
        } else {
            outRect.top = if (isFirstItem) firstTop else eachTop
            outRect.left = if (isFirstItem) firstLeft else eachHorizontal
            outRect.right = if (isLastItem) lastRight else eachHorizontal
            // A single item is both first and last, so it gets firstTop, firstLeft, lastRight and
            // firstBottom, because first is checked before last here.
            outRect.bottom = when {
                isFirstItem -> firstBottom
                isLastItem -> lastBottom
                else -> eachBottom
            }
        }
    }

    open fun provideSpecialOffset(view: View, position: Int, parent: RecyclerView): Rect? = null
}
