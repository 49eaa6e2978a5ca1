// Stand-in for the identity-verification SDK's documents list adapter base (its core module is not in
// the tree): holds the documents and tells a listener which one was tapped.
package list

import androidx.recyclerview.widget.RecyclerView

abstract class DocumentsAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClick: ((T) -> Unit)? = null

    override fun getItemCount() = items.size
}
