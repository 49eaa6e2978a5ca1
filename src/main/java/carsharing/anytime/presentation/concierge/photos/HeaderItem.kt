/*
 * Header view for the photo list that inflates item_header, wraps its content in both directions
 * and reports taps on its ItemContent area to an ItemClickListener as onHeaderClick. PhotoAdapter
 * assigns that listener right after creating the view.
 */
package carsharing.anytime.presentation.concierge.photos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ItemClickListener

internal class HeaderItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read only when the content area is tapped, so it has to be assigned before the first tap.
     */
    var headerClickListener: ItemClickListener? = null

    init {
        View.inflate(context, R.layout.item_header, this)
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        findViewById<RelativeLayout>(ResourceIds.ItemContent).setOnClickListener {
            headerClickListener!!.onHeaderClick()
        }
    }

}
