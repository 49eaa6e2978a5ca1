package ru.belnolor.util.android.extensions

import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnAttach

fun View.changeAlpha(alpha: Float) {
    this.alpha = alpha
}

fun View.changeWidth(width: Int) {
    layoutParams = layoutParams.apply { this.width = width }
}

/**
 * Lets the view draw outside its parent (outline shadow, shake); views call it from init, before
 * they have a parent, so it waits for the attach.
 */
fun View.disableParentChildrenClipping() {
    doOnAttach { (parent as? ViewGroup)?.clipChildren = false }
}
