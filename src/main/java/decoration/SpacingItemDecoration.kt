package decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no adapter this is -1.
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        // Only the view whose adapter position equals lastPosition gets no bottom gap.
        if (parent.getChildAdapterPosition(view) != lastPosition) {
            outRect.bottom = spacing
        }
    }
}
