/*
 * Outcome of a pick request, tagged with its request code; only Selected carries a path.
 */
package ru.belnolor.util.android.data

sealed class PickResult(
    open val requestCode: Int
) {
    data class Selected(override val requestCode: Int, val path: String) : PickResult(requestCode)
    data class Cancelled(override val requestCode: Int) : PickResult(requestCode)
}
