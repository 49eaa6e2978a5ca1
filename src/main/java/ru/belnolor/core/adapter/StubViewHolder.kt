/*
 * Blank holder on an empty View for items no delegate accepts.
 */
package ru.belnolor.core.adapter

import android.view.View
import android.view.ViewGroup

internal class StubViewHolder(parent: ViewGroup) : BaseViewHolder(View(parent.context)) {

  override fun bind(data: UiData) {}

}
