/*
 * Draws a horizontal line with one shared paint across each RecyclerView child that
 * fetchViewsForDivider returns, at the child's top or bottom edge. The line runs from startMargin
 * to the parent width minus endMargin. It is shifted by each child's translation, so it moves with
 * translated or animating items. The draw mode picks onDraw (beneath the items) or onDrawOver
 * (above them), and exactly one of the two draws. Subclasses choose which children get a divider
 * by overriding fetchViewsForDivider.
 */
package ru.belnolor.core.adapter.decorator

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

open class ItemDividerDecorator(
    private val startMargin: Int = 0,
    private val endMargin: Int = 0,
    @ColorInt private val dividerColor: Int,
    @Px private val dividerHeight: Int,
    private val dividerPosition: DividerPosition = DividerPosition.BOTTOM,
    private val dividerDrawMode: DividerDrawMode = DividerDrawMode.OVER
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = dividerColor
        // The stroke width is the divider thickness, and drawLine centres the stroke on the y
        // coordinate, so half of dividerHeight falls on each side of the child's edge.
        strokeWidth = dividerHeight.toFloat()
    }

    enum class DividerPosition {
        TOP, BOTTOM
    }

    enum class DividerDrawMode {
        UNDER, OVER
    }

    private fun drawDivider(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val leftBorder = startMargin.toFloat()
        val rightBorder = parent.width.toFloat() - endMargin
        val viewsForDivider = fetchViewsForDivider(parent)
        viewsForDivider.forEach {
            val yPosition = when (dividerPosition) {
                DividerPosition.TOP -> it.top
                DividerPosition.BOTTOM -> it.bottom
            }
            c.drawLine(
                leftBorder + it.translationX,
                yPosition + it.translationY,
                rightBorder + it.translationX,
                yPosition + it.translationY,
                paint
            )
        }
    }

    open fun fetchViewsForDivider(parent: RecyclerView): List<View> {
        // Drops the first child in the parent's child order, which is not necessarily adapter
        // position 0, so that child gets no divider.
        return parent.children.toList().drop(1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // With UNDER, the line is painted before the children, so opaque item backgrounds can
        // cover it.
        if (dividerDrawMode == DividerDrawMode.UNDER) {
            drawDivider(c, parent, state)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (dividerDrawMode == DividerDrawMode.OVER) {
            drawDivider(c, parent, state)
        }
    }
}
