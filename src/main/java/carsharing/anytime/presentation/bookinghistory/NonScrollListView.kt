/*
 * A RecyclerView that grows to the full height of its content instead of scrolling, so it can sit
 * inside a scrolling list row, as the fine list does.
 */
package carsharing.anytime.presentation.bookinghistory

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class NonScrollListView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with a very large limit lets the children report their full height.
        val heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom)
        val params = layoutParams
        // Keeps that measured height in the layout params.
        params.height = measuredHeight
    }
}
