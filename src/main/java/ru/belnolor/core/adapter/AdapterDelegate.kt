/*
 * A row type that claims matching UiData and creates its holder.
 */
package ru.belnolor.core.adapter

import android.view.ViewGroup

interface AdapterDelegate {

  fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder

  fun isValidType(uiData: UiData): Boolean
}
