/*
 * Draws a car marker icon as a bitmap. The given fuel text is set on an off-screen layout, which
 * is measured without constraints, laid out at the origin and drawn onto a new transparent
 * ARGB_8888 bitmap. One inflated view serves every call and is created on first use.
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

class CarMarkerFactory(private val context: Context) {

    private val lazyView = lazy { LayoutInflater.from(context).inflate(R.layout.view_car_marker, null) }
    private val view by lazyView

    private val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    fun renderMarkerBitmap(fuelValue: String): Bitmap {
        view.findViewById<TextView>(ResourceIds.markerText).findViewById<TextView>(ResourceIds.markerText).text = fuelValue
        view.findViewById<TextView>(ResourceIds.markerText).findViewById<TextView>(ResourceIds.markerText).requestLayout()
        view.measure(unspecifiedSpec, unspecifiedSpec)
        val width = view.measuredWidth
        val height = view.measuredHeight
        // Layout must follow measure so the text is positioned inside the measured bounds before
        // drawing.
        view.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

}
