/*
 * Sets a view's layout width and height and requests layout only when a value has changed; if the
 * view has no layout params, it creates plain ones.
 */
package ru.belnolor.deli_ui_kit.base

import android.view.View
import android.view.ViewGroup

internal fun View.setSize(width: Int, height: Int) {
    layoutParams?.apply {
        if (this.width != width || this.height != height) {
            this.width = width
            this.height = height
            requestLayout()
        }
    } ?: run { layoutParams = ViewGroup.LayoutParams(width, height) }

}
