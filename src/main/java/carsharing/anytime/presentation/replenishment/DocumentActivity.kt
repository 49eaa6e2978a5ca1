/*
 * Shows a document from a URL in a DeliWebView, with a back button that goes through
 * onBackPressed. Callers build the launching intent with createIntent, which stores the URL under
 * the extra that onCreate reads.
 */
package carsharing.anytime.presentation.replenishment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.ui.DeliWebView

class DocumentActivity: AppCompatActivity(R.layout.activity_document) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackPressed() }
        // A missing extra is replaced by an empty string rather than passing null to the content.
        findViewById<DeliWebView>(ResourceIds.documentWebView).loadContent(DeliWebViewContent.Url(
            intent.getStringExtra(EXTRA_URL) ?: ""
        ))
    }

    companion object {
        private const val EXTRA_URL = "extra_url"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, DocumentActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
        }
    }
}
