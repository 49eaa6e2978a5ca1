/*
 * Compares two UiData snapshots for DiffUtil.
 */
package ru.belnolor.core.adapter

import androidx.recyclerview.widget.DiffUtil

internal class DiffCallback(
        private val old: List<UiData>,
        private val new: List<UiData>
) : DiffUtil.Callback() {

  override fun getOldListSize(): Int = old.size
  override fun getNewListSize(): Int = new.size

  override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
    val one = old[oldPos]
    val two = new[newPos]
    val a = one.diffCriteria()
    val b = two.diffCriteria()
    // diffCriteria decides identity only when both items provide one; otherwise equals is used, so
    // such items are the same only when equal, and their contents then match too.
    return if (a != null && b != null) {
      a == b
    } else {
      old[oldPos] == new[newPos]
    }
  }

  override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
    return old[oldPos] == new[newPos]
  }
}
