/*
 * A vertical LinearLayoutManager that shrinks list items as they move away from the list's
 * vertical center, so the centered item looks enlarged. scaleChildren recomputes each attached
 * child's scale after every vertical scroll, and callers also invoke it directly after jumps that
 * bypass scrolling.
 */
package carsharing.anytime.presentation.booking.models

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

class CenterZoomLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private val shrinkFactor = 0.15f
    private val visibleFraction = 0.9f

    // Scales each child down linearly with its distance from the center of the list
    fun scaleChildren() {
        val midpoint = height / 2f
        // Beyond this distance items stop shrinking; for example, a height of 1000 gives a
        // midpoint of 500 and d1 of 450.
        val d1 = visibleFraction * midpoint
        val s0 = 1.0f
        val s1 = (1.0f - shrinkFactor)

        val childCount = childCount
        if (childCount > 0) {
            var index = 0
            // The post-increment visits child indexes 0 through childCount - 1.
            while (index++ < childCount) {
                val child = getChildAt(index - 1) ?: continue
                val childMidpoint = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                val d = min(d1, abs(midpoint - childMidpoint))
                // Continuing the example, a distance of 0 gives 1.0, a distance of 225 gives
                // 0.925, and a distance of 450 or more gives 0.85.
                val scale = s0 + (s1 - s0) * (d - 0) / (d1 - 0)
                child.scaleX = scale
                child.scaleY = scale
            }
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (orientation == LinearLayoutManager.VERTICAL) {
            val scrolled = super.scrollVerticallyBy(dy, recycler, state)
            scaleChildren()
            return scrolled
        }

        return 0
    }
}
