/*
 * A frame layout that clips its own drawing to a path with rounded top corners and square bottom
 * corners; the corner radius comes from the corner_16 dimension.
 */
package ru.belnolor.deli_ui_kit.bottom_sheet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import ru.belnolor.deli_ui_kit.R

class DeliBottomSheetContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val clipPath = Path()
    private val rect = RectF()
    private val corner16 by lazy {
        context.resources.getDimensionPixelSize(R.dimen.corner_16).toFloat()
    }
    private val cornersRadius by lazy {
        // Radii are given as x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the two top corners are rounded.
        floatArrayOf(corner16, corner16, corner16, corner16, CORNER_0, CORNER_0, CORNER_0, CORNER_0)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            // The path is rebuilt on every draw from the current clip bounds, so it follows size
            // changes.
            rect.set(clipBounds)
            clipPath.reset()
            clipPath.addRoundRect(rect, cornersRadius, Path.Direction.CW)
            clipPath(clipPath)
        }

        super.onDraw(canvas)
    }

    private companion object {
        const val CORNER_0 = 0F
    }
}
