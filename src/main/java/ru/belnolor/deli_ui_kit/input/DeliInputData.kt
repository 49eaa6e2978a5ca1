/*
 * Holds the hint, error text and empty-field action label for an input.
 */
package ru.belnolor.deli_ui_kit.input

data class DeliInputData(
    val hint: String,
    val error: String,
    val emptyAction: String,
)
