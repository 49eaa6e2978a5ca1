/*
 * Shows a static info page. The title comes from an intent extra and the HTML body comes from a
 * string resource, and the back control calls onBackPressed. The companion start method is the
 * entry point that packs the title extra.
 */
package carsharing.anytime.presentation.booking.packages

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar

class PackagesInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions_info)
        val infoFaq = getString(R.string.packages_info_body)
        // Shows an empty title if the activity was launched without the extra.
        findViewById<TextView>(ResourceIds.packagesInfoTitle).text = intent.getStringExtra(KEY_TITLE) ?: ""
        findViewById<TextView>(ResourceIds.packagesInfoBack).setOnClickListener { onBackPressed() }
        // The two-argument Html.fromHtml overload with FROM_HTML_MODE_COMPACT exists only from API
        // 24 (N), so older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(ResourceIds.packagesInfoBody).text =
                Html.fromHtml(infoFaq, Html.FROM_HTML_MODE_COMPACT)
        } else {
            findViewById<TextView>(ResourceIds.packagesInfoBody).text = Html.fromHtml(infoFaq)
        }

    }

    override val statusBarType get() = TypeStatusBar.LIGHT

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"

        /**
         * Launches the page from any Context, with the title as the only extra.
         */
        fun start(title: String, context: Context) {
            val intent = Intent(context, PackagesInfoActivity::class.java)
            val bundle = Bundle().apply {
                putString(KEY_TITLE, title)
            }
            context.startActivity(intent.putExtras(bundle))
        }
    }
}
