package ru.belnolor.deli_ui_kit.button

/**
 * Sealed, so a when over these four modes is exhaustive without an else branch.
 */
sealed class ActionButtonWidthMode {

    /** Измерение по совпадению */
    object Full : ActionButtonWidthMode()

    /** Измерение по контенту */
    object Wrap : ActionButtonWidthMode()

    /** Реализуем логику принудительно заданного значения ширины [width] */
    data class Exact(val width: Int) : ActionButtonWidthMode()

    /** Реализуем логику минимального значения ширины [width] */
    data class NotLessThan(val width: Int) : ActionButtonWidthMode()
}
