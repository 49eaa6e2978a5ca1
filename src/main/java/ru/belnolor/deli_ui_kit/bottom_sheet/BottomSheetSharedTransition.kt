package ru.belnolor.deli_ui_kit.bottom_sheet

import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet

/**
 * Shared-element transition between two fragments of a [DeliBottomSheet]: the shared view moves
 * and resizes into its place in the new fragment.
 */
internal class BottomSheetSharedTransition : TransitionSet() {
    init {
        ordering = ORDERING_TOGETHER
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
    }
}
