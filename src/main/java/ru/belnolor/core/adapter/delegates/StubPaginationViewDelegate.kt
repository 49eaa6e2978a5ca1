/*
 * Shows a blank View for StubPaginationUiData and calls the supplied onBind callback whenever such
 * an item is bound, so the caller learns when the stub reaches the list.
 */
package ru.belnolor.core.adapter.delegates

import android.view.View
import android.view.ViewGroup
import ru.belnolor.core.adapter.AdapterDelegate
import ru.belnolor.core.adapter.BaseViewHolder
import ru.belnolor.core.adapter.UiData
import ru.belnolor.core.adapter.data.StubPaginationUiData

class StubPaginationViewDelegate(private val onBind: () -> Unit) : AdapterDelegate {

    override fun isValidType(uiData: UiData) = uiData is StubPaginationUiData

    override fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder = ViewHolder(parent)

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder(View(parent.context)) {

        override fun bind(data: UiData) {
            // Runs on every bind, including rebinds of the same item, so the callback can fire
            // more than once.
            onBind()
        }
    }
}
