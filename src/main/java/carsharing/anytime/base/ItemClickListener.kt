/*
 * Receives taps on a list's items, by item position, and on its header.
 */
package carsharing.anytime.base

interface ItemClickListener {

    fun onItemClick(position: Int)
    fun onHeaderClick()
}
