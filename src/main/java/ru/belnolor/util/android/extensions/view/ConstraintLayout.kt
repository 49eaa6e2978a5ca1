/*
 * Changes a ConstraintLayout's constraints by copying them into a ConstraintSet, running the
 * caller's edits and applying the result back.
 */
package ru.belnolor.util.android.extensions.view

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintLayout.modify(block: ConstraintSet.() -> Unit) {
    ConstraintSet().also {
        it.clone(this)
        it.block()
        it.applyTo(this)
    }
}
