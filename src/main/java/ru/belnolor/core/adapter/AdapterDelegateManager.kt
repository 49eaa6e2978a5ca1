/*
 * Stores delegates keyed by registration order and maps each UiData to the view type of the first
 * delegate that accepts it.
 */
package ru.belnolor.core.adapter

import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

internal class AdapterDelegateManager {

  private var delegates = SparseArrayCompat<AdapterDelegate>()

  fun addDelegate(delegate: AdapterDelegate) {
    // The key is the current size, so keys run 0, 1, 2 in order.
    delegates.put(delegates.size(), delegate)
  }

  fun getDelegate(viewType: Int): AdapterDelegate? {
    return delegates.get(viewType)
  }

  fun getItemViewType(uiData: UiData): Int {
    val count = delegates.size()
    for (i in 0 until count) {
      val delegate = delegates.get(i)
      if (delegate?.isValidType(uiData) == true) {
        return delegates.keyAt(i)
      }
    }
    Timber.d("Delegate not found for $uiData")
    // With no match, getDelegate later finds nothing for this type.
    return RecyclerView.INVALID_TYPE
  }
}
