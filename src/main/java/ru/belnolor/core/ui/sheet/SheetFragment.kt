package ru.belnolor.core.ui.sheet

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import ru.belnolor.util.android.extensions.animateVerticalTranslation

interface SheetFragment {

    fun close(closed: () -> Unit)

    /**
     * closed runs only from onAnimationEnd, after the slide-out animation finishes.
     */
    fun closeSheet(views: List<View>, closed: () -> Unit) {
        views.animateVerticalTranslation(
            open = false,
            duration = SHEET_ANIMATION_DURATION,
            interpolator = animationInterpolator,
            hideVisibility = true,
            onAnimationEnd = { closed.invoke() }
        )
    }

    fun openSheet(views: List<View>) {
        views.animateVerticalTranslation(
            open = true,
            duration = SHEET_ANIMATION_DURATION,
            interpolator = animationInterpolator,
            hideVisibility = true
        )
    }

    companion object {

        /**
         * Opening and closing share this duration, so both slides take the same time.
         */
        const val SHEET_ANIMATION_DURATION = 275L

        /**
         * All sheets share one interpolator, created on first use.
         */
        val animationInterpolator by lazy { AccelerateDecelerateInterpolator() }
    }
}
