/*
 * Snaps a scrolling list by one item per fling and animates the snap with a capped scroll that
 * slows toward its end. findTargetSnapPosition picks the neighbour of the current snap view.
 * createScroller supplies the scroller that moves there, using calculateDistanceToFinalSnap from
 * LinearSnapHelper so the list lands exactly on the snap point.
 */
package carsharing.anytime.presentation.booking.models

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class ModelSnapHelper(
    private val context: Context
) : LinearSnapHelper() {

    /**
     * Only layout managers that can report a scroll direction get a custom scroller; all others
     * get null.
     */
    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? = when (layoutManager) {
        is RecyclerView.SmoothScroller.ScrollVectorProvider -> {
            object : LinearSmoothScroller(context) {

                override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                    val snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView)
                    if (snapDistances != null) {
                        val dx = snapDistances[0]
                        val dy = snapDistances[1]
                        // Duration comes from the longer of the two axis distances, so a diagonal
                        // snap is timed by its dominant direction.
                        val time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)))
                        // A zero time means there is nothing to scroll, so the action is left
                        // unchanged.
                        if (time > 0) {
                            action.update(dx, dy, time, mDecelerateInterpolator)
                        }
                    }
                }

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Milliseconds per pixel: at 400 dpi this gives 0.25 ms, so 1000 px would take
                    // 250 ms before the cap below.
                    return 100f / displayMetrics.densityDpi
                }

                // caps the scroll duration at 250 ms
                override fun calculateTimeForScrolling(dx: Int): Int {
                    return Math.min(250, super.calculateTimeForScrolling(dx))
                }

            }
        }
        else -> {
            null
        }
    }

    /**
     * Fling speed is ignored and only its sign matters: a negative velocity moves back one item,
     * and zero or positive moves forward one. If both axes scroll, the vertical result overwrites
     * the horizontal one. With no snap view, the result is NO_POSITION.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val centerView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val position = layoutManager.getPosition(centerView)
        var targetPosition = -1
        if (layoutManager.canScrollHorizontally()) {
            targetPosition = if (velocityX < 0) {
                position - 1
            } else {
                position + 1
            }
        }
        if (layoutManager.canScrollVertically()) {
            targetPosition = if (velocityY < 0) {
                position - 1
            } else {
                position + 1
            }
        }
        // Clamps to the list: with 5 items, position 4 flung forward gives 5, which is clamped to
        // 4; with 0 items the result is -1.
        return Math.min(layoutManager.itemCount - 1, Math.max(targetPosition, 0))
    }

}
