/*
 * Receives selection ranges; MaskedEditTextListener implements it to limit the caret.
 */
package ru.belnolor.deli_ui_kit.phone_input.masked

interface SelectionListener {
    fun onSelectionChanged(selStart: Int, selEnd: Int)
}
