/*
 * Hosts a card-binding web page in a WebView and turns its navigation into an activity result. A
 * page whose URL contains "success" finishes with RESULT_OK, and one containing "fail" finishes
 * with RESULT_CANCELED. The starting URL comes from the "url" extra; ChatActivity starts this
 * screen with request code 34.
 */
package carsharing.anytime.presentation.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar

class BankCardActivity : BaseActivity() {

    override val statusBarType = TypeStatusBar.DARK

    private val webViewClient: WebViewClient = object : WebViewClient() {

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?,
        ) {
            super.onPageStarted(view, url, favicon)

            // The success check runs first, so a URL holding both words counts as success; any
            // other URL keeps the page open.
            if (url?.contains("success") == true) {
                analytics.send(analyticsTracker.regBankcardAddedEvent())
                setResult(Activity.RESULT_OK)
                finish()
            } else if (url?.contains("fail") == true) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        // Loading every link in this same WebView keeps redirects inside the screen, so each one
        // passes through onPageStarted above.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String) :Boolean {
            view?.loadUrl(url)
            return true
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        analytics.send(analyticsTracker.regBankcardScreen())
        findViewById<WebView>(ResourceIds.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(ResourceIds.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(ResourceIds.webView).settings.useWideViewPort = true
        findViewById<WebView>(ResourceIds.webView).webViewClient = webViewClient
        // A missing extra loads an empty URL.
        findViewById<WebView>(ResourceIds.webView).loadUrl(intent.getStringExtra("url") ?: "")

    }

}
