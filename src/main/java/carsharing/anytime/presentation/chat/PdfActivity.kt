/*
 * Screen with a fixed "Terms" title that passes a new PdfFragment, the container id and the
 * renderer name through a fragment-manager call chain.
 */
package carsharing.anytime.presentation.chat

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class PdfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf)

        // The chain runs only on first creation and is skipped when a saved state exists.
        if (savedInstanceState == null) {
            supportFragmentManager
                .m()
                .c(R.id.container, PdfFragment(), PdfRendererConstants.pdfRendererName)
                .j()
        }

        findViewById<TextView>(ResourceIds.titleText).text = "Terms"

    }

}
