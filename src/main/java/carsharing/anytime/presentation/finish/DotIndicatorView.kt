/*
 * Draws a horizontal row of small dots that marks one selected position in black and the rest in
 * gray. Callers build the dots with setSize first and then highlight one with setPosition, which
 * expects every child to be an ImageView.
 */
package carsharing.anytime.presentation.finish

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import carsharing.anytime.R

class DotIndicatorView : LinearLayout {
    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyle: Int
    ) : super(context, attrs, defStyle) {
        orientation = HORIZONTAL
    }

    /**
     * Repaints every dot, so a previous highlight turns gray again; for example, with 3 dots and
     * position 1, dots 0 and 2 get gray and dot 1 black.
     */
    fun setPosition(position: Int) {
        // Out-of-range positions are ignored; the exception is created but never thrown.
        when {
            position < 0 -> {
            }
            // With no dots, childCount - 1 is -1, so even position 0 lands here.
            position > childCount - 1 -> IllegalStateException(
                "Child count is less than the position " + position
            )
            else -> {

                for (i in 0..childCount - 1) {
                    val child = getChildAt(i) as ImageView
                    child.setImageResource(
                        if (i == position) R.drawable.ic_indicator_dot_black else R.drawable.ic_indicator_dot_gray
                    )
                }
            }
        }
    }

    /**
     * Rebuilds the row from scratch, so any highlight is lost until setPosition runs again; each
     * dot is 6dp square with 3dp on both sides, which leaves 6dp between neighbours, and size 0
     * leaves the row empty.
     */
    fun setSize(size: Int) {
        removeAllViews()
        repeat(size) {
            val view = ImageView(context)
            val dim = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                view.resources.displayMetrics
            ).toInt()
            val params = LayoutParams(dim, dim)
            val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                view.resources.displayMetrics
            ).toInt()

            params.marginStart = margin
            params.marginEnd = margin
            view.layoutParams = params
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setImageResource(R.drawable.ic_indicator_dot_gray)
            addView(view)
        }
    }
}
