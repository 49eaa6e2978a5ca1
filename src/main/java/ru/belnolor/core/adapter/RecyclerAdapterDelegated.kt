/*
 * RecyclerView adapter whose rows are a list of UiData and whose view types and holders come from
 * delegates passed to the constructor or to addDelegates. Each mutator copies the previous list,
 * changes the list, sends the matching notify call, then passes the old copy and the live list to
 * onDataChanged for subclasses.
 */
package ru.belnolor.core.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

@Suppress("LeakingThis")
open class RecyclerAdapterDelegated(vararg delegates: AdapterDelegate) : RecyclerView.Adapter<BaseViewHolder>() {

  private val uiItems = mutableListOf<UiData>()
  private val delegateManager = AdapterDelegateManager()

  init {
    addDelegates(delegates.asList())
  }

  open fun add(data: UiData) {
    val prev = uiItems.toList()
    uiItems.add(data)
    // The new item sits at the last index: after adding to 2 items it is at position 2.
    notifyItemInserted(uiItems.size - 1)
    onDataChanged(prev, uiItems)
  }

  fun add(data: List<UiData>) {
    val prev = uiItems.toList()
    val size = uiItems.size
    uiItems.addAll(data)
    notifyItemRangeInserted(size, uiItems.size - size)
    onDataChanged(prev, uiItems)
  }

  open fun insert(data: List<UiData>) {
    val prev = uiItems.toList()
    uiItems.clear()
    uiItems.addAll(data)
    // Removes the old count and inserts the new count at 0, a full swap without diffing.
    notifyItemRangeRemoved(0, prev.size)
    notifyItemRangeInserted(0, uiItems.size)
    onDataChanged(prev, uiItems)
  }

  fun add(position: Int, data: UiData) {
    val prev = uiItems.toList()
    uiItems.add(position, data)
    notifyItemInserted(position)
    onDataChanged(prev, uiItems)
  }

  fun change(data: UiData) {
    val prev = uiItems.toList()
    // Matches by diffCriteria; a null criteria matches the first item whose criteria is also null.
    // With no match nothing changes, yet onDataChanged still runs.
    uiItems.indexOfFirst { it.diffCriteria() == data.diffCriteria() }
            .takeIf { it != -1 }
            ?.also {
              uiItems.removeAt(it)
              uiItems.add(it, data)
              notifyItemChanged(it)
            }
    onDataChanged(prev, uiItems)
  }

  fun replace(newItems: List<UiData>) {
    val old = uiItems.toMutableList()
    uiItems.clear()
    uiItems.addAll(newItems)
    // Unlike other mutators, onDataChanged runs before the updates are dispatched.
    onDataChanged(old, uiItems)
    // Diffing runs synchronously on the calling thread, with move detection on.
    DiffUtil.calculateDiff(DiffCallback(old, uiItems), true).dispatchUpdatesTo(this)
  }

  fun clear() {
    val prev = uiItems.toList()
    val itemsCount = uiItems.size
    uiItems.clear()
    notifyItemRangeRemoved(0, itemsCount)
    onDataChanged(prev, uiItems)
  }

  fun clearAfter(start: Int) {
    val prev = uiItems.toList()
    val existingSize = uiItems.size
    // Clears positions start to size-1 in the backing list: size 5 and start 2 removes 3 items at
    // 2 to 4.
    uiItems.subList(start, existingSize).clear()
    notifyItemRangeRemoved(start, existingSize - start)
    onDataChanged(prev, uiItems)
  }

  fun remove(data: UiData) {
    val prev = uiItems.toList()
    // Uses equals and removes only the first equal item.
    uiItems.indexOf(data).takeIf { it != -1 }?.also {
      uiItems.removeAt(it)
      notifyItemRemoved(it)
    }
    onDataChanged(prev, uiItems)
  }

  fun remove(position: Int) {
    val prev = uiItems.toList()
    uiItems.removeAt(position)
    notifyItemRemoved(position)
    onDataChanged(prev, uiItems)
  }

  fun replaceHard(newItems: List<UiData>) {
    val prev = uiItems.toList()
    uiItems.clear()
    uiItems.addAll(newItems)
    // Rebinds everything without item animations.
    notifyDataSetChanged()
    onDataChanged(prev, uiItems)
  }

  fun getItem(position: Int) = uiItems[position]

  override fun getItemViewType(position: Int) =
          uiItems.let {
            delegateManager.getItemViewType(it[position])
          }

  open fun onDataChanged(old: List<UiData>, new: List<UiData>) {}

  override fun getItemCount() = uiItems.size

  /**
   * Both positions equal size minus one, so they are -1 when the list is empty.
   */
  val subloadPosition get() = uiItems.size - 1
  val lastItemPosition get() = itemCount - 1

  /**
   * An unmatched type gets a blank StubViewHolder, so such items render as empty rows.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
          delegateManager.getDelegate(viewType)
                  ?.onCreateViewHolder(parent)
                  ?: StubViewHolder(parent)

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    holder.bind(uiItems[position])
  }

  fun addDelegates(delegates: List<AdapterDelegate>) {
    delegates.forEach(delegateManager::addDelegate)
  }

  /**
   * Hands over the live internal list, not a copy.
   */
  fun itemsApply(l: (List<UiData>) -> Unit) = l(uiItems)
}
