/*
 * Shows the page from the intent's url extra in a WebView and sets up the header and buttons from
 * other extras. When a multi-driver request id is present, the activity enters agreement mode:
 * back is blocked, and the decline and accept buttons pass the id to the view model. Otherwise a
 * back button is shown. ProfileViewModel's signed-document event is forwarded to the presenter,
 * its loaded event closes the screen, and its errors appear as toasts. The companion factories
 * build the intents, wrapping each url in the Google Docs viewer.
 */
package carsharing.anytime.presentation.replenishment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.SignDoc
import kotlinx.android.synthetic.main.activity_web_view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import presenter.ActiveOrdersPresenter
import presentation.profile.ProfileViewModel
import ru.belnolor.analytics.Analytics

class WebViewActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the observers are registered; signObserver dereferences it, so
     * it must be set first.
     */
    lateinit var signingFlow: ActiveOrdersPresenter

    private val analytics: AnalyticEvents by inject()
    private val tracker: Analytics by inject()

    private val viewModel: ProfileViewModel by viewModel()
    /**
     * Read once in onCreate; while non-null it selects agreement mode and makes onBackPressed a
     * no-op.
     */
    private var multiDriverRequestId: String? = null

    private val signObserver = Observer<SignDoc> {
        signingFlow.onDocumentSigned(this)
    }

    private var webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progress.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progress.visibility = View.VISIBLE
            // A null url yields null here, which is not true, so nothing is sent.
            if (url?.contains("payment/success") == true) {
                tracker.send(analytics.regBankcardAddedEvent())
                // Closes the screen two seconds after the success page starts loading; in
                // agreement mode this back press is ignored.
                Handler().postDelayed({ onBackPressed() }, 2000)
            }
        }

        // Returning true after loading the url keeps every link navigation inside this WebView.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            view?.loadUrl(url)
            return true
        }
    }

    override fun onBackPressed() {
        // Back is blocked while an additional agreement is awaiting a decision
        if (multiDriverRequestId == null) {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        multiDriverRequestId = intent?.getStringExtra("multi_driver_request_id_extra")

        if (multiDriverRequestId != null) {
            backAction.visibility = View.GONE
            back.visibility = View.GONE
            headerTitle.text = getString(R.string.additional_agreement)
            headerTitle.visibility = View.VISIBLE
            rejectButton.text = getString(R.string.decline)
            rejectButton.visibility = View.VISIBLE
            rejectButton.setOnClickListener {
                // Copied to a local so the null check smart-casts the mutable property.
                val id = multiDriverRequestId
                if (id != null) {
                    viewModel.saveDocument(id)
                }
            }
        } else {
            back.visibility = View.VISIBLE
            back.setOnClickListener { onBackPressed() }
        }

        signingFlow = ActiveOrdersPresenter()

        viewModel.signedDocument.observe(this, signObserver)
        // Any emitted loaded event closes the activity, whichever button led to it.
        viewModel.documentLoadedEvent.observe(this) {
            finish()
        }
        viewModel.errorMessage.observe(this) { message ->
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }


        // Wide viewport with overview mode opens the page zoomed out to fit the screen width.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = webViewClient
        webView.loadUrl(intent.getStringExtra("url") ?: "")

        // Only the first matching extra sets the action button: type, then the agreement id, then
        // accept_button. Intents from createAdditionalAgreementIntent take the second branch, which
        // also applies their button text.
        if (intent.getStringExtra("type") != null) {
            actionButton.visibility = View.VISIBLE
            actionButton.setOnClickListener {
                tracker.send(analytics.authNewTermsAcceptedEvent())
                // The type extra is read again at click time and passed as the document to sign.
                viewModel.signDocument(intent.getStringExtra("type") ?: "")
            }
        } else if (multiDriverRequestId != null) {
            actionButton.visibility = View.VISIBLE
            intent.getStringExtra("accept_button")?.let { actionButton.text = it }
            actionButton.setOnClickListener {
                multiDriverRequestId?.let { multiDriverRequestId ->
                    viewModel.confirmDocument(multiDriverRequestId)
                }
            }
        } else if (intent.getStringExtra("accept_button") != null) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = intent.getStringExtra("accept_button")
            // With neither a type nor an agreement id, the button only closes the screen.
            actionButton.setOnClickListener { finish() }
        }
    }

    companion object {
        /**
         * Wraps the given link in the Google Docs embedded viewer; no type or id extras are set,
         * so no action button appears.
         */
        fun createGoogleDocIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://docs.google.com/gview?embedded=true&url=$url")
            return intent
        }

        fun createDocumentIntent(context: Context, document: Document): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://docs.google.com/gview?embedded=true&url=${document.url}")
            // The type extra puts the activity in signing mode, the first branch in onCreate.
            intent.putExtra("type", document.type)
            return intent
        }

        fun createAdditionalAgreementIntent(
            context: Context,
            documentUrl: String,
            multiDriverRequestId: String,
            confirmButtonText: String
        ): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", "https://docs.google.com/gview?embedded=true&url=$documentUrl")
            intent.putExtra("accept_button", confirmButtonText)
            // This extra blocks back and adds the decline button; accept_button then labels the
            // accept button.
            intent.putExtra("multi_driver_request_id_extra", multiDriverRequestId)
            return intent
        }
    }

}
