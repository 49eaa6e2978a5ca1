/*
 * Focus, error and loading flags that decide the input's background and action area.
 */
package ru.belnolor.deli_ui_kit.input

data class DeliInputState(
    val focus: Boolean,
    val error: Boolean,
    val loading: Boolean,
)
