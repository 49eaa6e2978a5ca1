// Stand-in for the identity-verification SDK's documents list screen base (its core module is not in
// the tree): shows the documents given in the arguments; a tapped document and a picked document
// go to the host, which opens that document's step; tapped links open in the browser.
package base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import list.DocumentsAdapter

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    abstract fun getViewModel(): VM

    abstract fun getLayoutId(): Int

    abstract fun getAdapter(): DocumentsAdapter<Document, *>

    abstract fun getRecyclerView(): RecyclerView?

    /** What a tap on a document does; by default the host opens the document's step. */
    open fun onDocumentClick(document: Document) {
        (activity as? SNSAppActivity)?.openDocument(document)
    }

    fun getLocalizedText(id: Int): CharSequence = requireContext().getText(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = getAdapter()
        adapter.items = arguments?.getParcelableArrayList<Document>(ARGS_DOCUMENTS).orEmpty()
        adapter.onItemClick = ::onDocumentClick
        getRecyclerView()?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        getViewModel().documentEvent().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { (activity as? SNSAppActivity)?.openDocument(it) }
        }
        getViewModel().linkEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }

    companion object {
        const val ARGS_APPLICANT = "ARGS_APPLICANT"
        const val ARGS_DOCUMENTS = "ARGS_DOCUMENTS"
    }
}
