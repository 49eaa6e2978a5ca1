/*
 * Gives sheet-style fragments shared open and close animations that slide the given views
 * vertically with one fixed duration and interpolator. Closing invokes the closed callback once
 * the animation ends.
 */
package ru.belnolor.core.ui.sheet

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import ru.belnolor.util.android.extensions.animateVerticalTranslation

interface SheetFragment {

    fun close(closed: () -> Unit)

    fun closeSheet(views: List<View>, closed: () -> Unit) {
        // isGoesUp is true for both closing and opening, so only isVisible tells the two
        // animations apart.
        animateVerticalTranslation(views,
            isVisible = false,
            duration = SHEET_ANIMATION_DURATION,
            interpolator = animationInterpolator,
            isGoesUp = true,
            onEnd = { closed.invoke() }
        )
    }

    fun openSheet(views: List<View>) {
        animateVerticalTranslation(views,
            isVisible = true,
            duration = SHEET_ANIMATION_DURATION,
            interpolator = animationInterpolator,
            isGoesUp = true
        )
    }

    companion object {

        const val SHEET_ANIMATION_DURATION = 275L

        /**
         * Held in the companion, so every sheet shares one interpolator that is created on first
         * use.
         */
        val animationInterpolator by lazy { AccelerateDecelerateInterpolator() }
    }
}
