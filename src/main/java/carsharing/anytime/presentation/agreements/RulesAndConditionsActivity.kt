/*
 * Shows a single web page in a WebView with a dark status bar and a back button that acts like the
 * system back.
 */
package carsharing.anytime.presentation.agreements

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar

internal class RulesAndConditionsActivity : BaseActivity() {

    override val statusBarType: TypeStatusBar
        get() = TypeStatusBar.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rules_and_conditions)

        // A missing extra falls back to an empty string, which is still passed to loadUrl.
        val url: String = intent.getStringExtra("extra_id") ?: ""

        findViewById<WebView>(ResourceIds.webView).loadUrl(url)

        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { v ->
            onBackPressed()
        }
    }
}
