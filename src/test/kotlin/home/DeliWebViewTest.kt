/*
 * Opens DocumentActivity on a PDF URL from the standIn server and follows the DeliWebView widget's
 * whole path. The PDF is downloaded into the cache directory, and its pages are rendered to WebP
 * files under pdf_cache through the PdfRenderer shadows registered in @Config. The WebView is then
 * loaded with HTML that points at those images by file URL, in cache-only mode. The shadows are
 * needed because Robolectric has no native PDF renderer.
 */
package home

import auth.awaitMain
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import carsharing.anytime.R
import carsharing.anytime.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import carsharing.anytime.presentation.replenishment.DocumentActivity
import ru.belnolor.deli_webview.ui.DeliWebView
import java.io.File

/** Jobs 27 and 82: the document screen's web/PDF widget downloads a PDF from the stand-in and shows its pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class DeliWebViewTest {
    private val baseUrl = standIn.baseUrl

    @Test
    fun pdfUrlIsDownloadedRenderedAndShownAsHtml() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            DocumentActivity::class.java, DocumentActivity.createIntent(app, "$baseUrl/files/rules.pdf")
        ).setup().get()
        val widget = activity.findViewById<DeliWebView>(R.id.documentWebView)
        // The WebView is taken as the first child of the widget's container, so this cast depends
        // on how the widget nests its views.
        val webView = widget.findViewById<FrameLayout>(R.id.vDeliWebViewContainer).getChildAt(0) as WebView
        // Download and rendering finish asynchronously, so the test polls until the shadow records
        // a loadDataWithBaseURL call.
        awaitMain { shadowOf(webView).lastLoadDataWithBaseURL != null }

        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(File(activity.cacheDir, "downloaded_pdf.pdf").length() > 0)
        assertTrue(html, html.contains("<img src=\"file://" + File(activity.cacheDir, "pdf_cache/0.webp").absolutePath))
        assertTrue(File(activity.cacheDir, "pdf_cache/0.webp").length() > 0)
        assertEquals(WebSettingsCacheOnly, webView.settings.cacheMode)
    }

    private companion object {
        const val WebSettingsCacheOnly = android.webkit.WebSettings.LOAD_CACHE_ONLY
    }
}
