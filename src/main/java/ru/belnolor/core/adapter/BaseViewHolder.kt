/*
 * Base row holder that inflates a layout into the parent without attaching it, exposes the row
 * view as containerView for LayoutContainer lookups, and requires bind for each item.
 */
package ru.belnolor.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

abstract class BaseViewHolder : RecyclerView.ViewHolder, LayoutContainer {

  internal constructor(itemView: View) : super(itemView)

  constructor(parent: ViewGroup, layoutId: Int) : super(
    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
  )

  override val containerView: View? = itemView
  protected val context: Context get() = itemView.context

  abstract fun bind(data: UiData)
}
