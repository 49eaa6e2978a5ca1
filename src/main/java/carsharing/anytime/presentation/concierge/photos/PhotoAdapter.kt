/*
 * Adapter for a list of Attachment photos with a leading header. The header is a HeaderItem wired
 * to the adapter's item listener. Each attachment is bound into a PhotoItem whose close icon
 * reports the bound position to removeListener. Item views are created empty and filled only in
 * bindItem.
 */
package carsharing.anytime.presentation.concierge.photos

import android.content.Context
import android.view.View
import carsharing.anytime.base.HeaderFooterAdapter
import carsharing.anytime.base.ItemClickListener
import carsharing.anytime.datasource.entities.Attachment

internal class PhotoAdapter(
    data: List<Attachment>,
    listener: ItemClickListener,
    private val removeListener: (Int) -> Unit
) :
    HeaderFooterAdapter<Attachment>(data, listener) {

    init {
        setHasHeader(true)
    }

    override fun createHeaderView(context: Context): View? {
        return HeaderItem(context).apply {
            this.headerClickListener = getListener()
        }
    }

    override fun createItemView(context: Context, viewType: Int): View {
        return PhotoItem(context).apply {
            removeClickListener = removeListener
        }
    }

    override fun bindItem(itemView: View, item: Attachment, position: Int) {
        if (itemView is PhotoItem) {
            itemView.setPhoto(item, position)
        }
    }

}
