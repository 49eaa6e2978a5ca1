/*
 * Single-method callback reporting a selected position as an int index.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

internal fun interface OnSelectionListener {
    fun onSelected(index: Int)
}
