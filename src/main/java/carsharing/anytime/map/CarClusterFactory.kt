/*
 * Renders a cluster's item count into a bitmap. It fills in an off-screen layout, measures it at
 * its natural size and draws it onto a transparent canvas. The layout is inflated on the first
 * render and reused afterwards, so each call overwrites the text from the previous one.
 */
package carsharing.anytime.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class CarClusterFactory(private val context: Context) {

    private val lazyView = lazy { LayoutInflater.from(context).inflate(R.layout.view_cluster, null) }
    private val view by lazyView

    private val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    fun renderClusterBitmap(itemsInCluster: Int): Bitmap {
        view.findViewById<TextView>(ResourceIds.clusterCountText).text = itemsInCluster.toString()
        view.findViewById<TextView>(ResourceIds.clusterCountText).requestLayout()
        // UNSPECIFIED lets the view choose its own size for the current text, so the bitmap
        // follows the layout rather than a fixed box.
        view.measure(unspecifiedSpec, unspecifiedSpec)
        val width = view.measuredWidth
        val height = view.measuredHeight
        view.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
}
