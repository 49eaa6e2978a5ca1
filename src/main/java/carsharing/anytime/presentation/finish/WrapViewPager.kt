/*
 * ViewPager whose height wraps its content: onMeasure measures every child at its natural height
 * and fixes the pager to the largest one.
 */
package carsharing.anytime.presentation.finish

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class WrapViewPager : ViewPager {

    constructor(context: Context) : super(context)

    // Sizes the pager to the height of its tallest child.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0

        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                // An unspecified height spec lets each child report its own height; with no
                // children maxHeight stays 0 and the pager gets zero height.
                childView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                val childHeight = childView.measuredHeight
                if (childHeight > maxHeight) {
                    maxHeight = childHeight
                }
            }
        }

        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * The context-and-attributes constructor is the one used when the view is inflated from a
     * layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
