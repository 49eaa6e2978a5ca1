/*
 * A custom Android widget that hosts a WebView, with loading, content and placeholder panes driven
 * by DeliWebViewModel. Callers hand content to loadContent. The view model answers through
 * viewCommand, which loads a URL, HTML or PDF-as-HTML, or forwards a URL event. It also answers
 * through viewState, which picks the visible pane and records the current content. The
 * WebViewClient reports page start, page finish and errors back to the view model, and sends link
 * navigations through shouldOverrideUrlLoading. The WebView is built in init and rebuilt on resume
 * only if that build failed, after which pending content is reloaded.
 */
package ru.belnolor.deli_webview.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.airbnb.lottie.LottieAnimationView

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.scope.emptyState
import org.koin.core.component.KoinApiExtension
import org.koin.core.parameter.parametersOf

import ru.belnolor.core.BaseWidget
import ru.belnolor.core.viewmodel.extensions.observeNotNull
import ru.belnolor.deli_webview.R
import ru.belnolor.deli_webview.di.DeliWebViewFeatureModule
import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.domain.entity.DeliWebViewUrlEvent
import ru.belnolor.deli_webview.presentation.DeliWebViewCommand
import ru.belnolor.deli_webview.presentation.DeliWebViewModel
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState
import ru.belnolor.util.android.extensions.getAllFragments
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.visibleIf

@KoinApiExtension
public class DeliWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidget(
    context = context,
    attrs = attrs,
    screenModules = listOf(DeliWebViewFeatureModule()),
), LifecycleObserver {

    // Bound to the fragment whose view hierarchy contains this view, otherwise to the hosting activity
    internal val viewModel: DeliWebViewModel by lazy {
        // The host context must be an AppCompatActivity; any other context throws
        // ClassCastException the first time viewModel is read.
        val activity = context as AppCompatActivity
        val fragment = activity.supportFragmentManager.getAllFragments()
            .lastOrNull { fragment -> fragment.view?.findViewById<View>(id) == this }
        if (fragment != null) {
            // The cache directory path is passed as a view model parameter, and the view model is
            // added as an observer of the owner's lifecycle.
            fragment.getViewModel(
                null,
                emptyState(),
                { ViewModelOwner.from(fragment, fragment) },
                DeliWebViewModel::class,
                { parametersOf(context.cacheDir.absolutePath) }
            ).also { fragment.lifecycle.addObserver(it) }
        } else {
            activity.getViewModel(
                null,
                emptyState(),
                { ViewModelOwner.from(activity, activity) },
                DeliWebViewModel::class,
                { parametersOf(context.cacheDir.absolutePath) }
            ).also { activity.lifecycle.addObserver(it) }
        }
    }

    /**
     * Read from the deli_web_view_allow_nested_links attribute. When true, links that are not
     * blocked or intercepted load inside this WebView instead of in another activity.
     */
    private var isNestedLinksAllowed: Boolean = false

    /**
     * The default claims no URL, so every link falls through to the nested or external handling.
     */
    private var innerUrlInterceptor: (String) -> Boolean = { false }
    private var innerUrlEvent: (DeliWebViewUrlEvent) -> Unit = {}

    /**
     * Stays null when WebView construction failed; the safe calls then skip loads, and onResume
     * retries construction.
     */
    private var webView: WebView? = null
    /**
     * Mirrors the latest view state. While null, shouldOverrideUrlLoading lets the WebView follow
     * every navigation itself.
     */
    private var currentContent: DeliWebViewContent? = null

    /**
     * Lazy and shared, so a WebView rebuilt in onResume reports to the same client.
     */
    private val webClient by lazy {
        object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)
                viewModel.onPageFinished(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A null URL is reported as an empty string.
                viewModel.onPageStarted(url.orEmpty())
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // This fires for any failed resource request, not only the main page; a missing
                // request is reported as an empty URL.
                viewModel.onErrorReceived(request?.url?.toString().orEmpty())
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                viewModel.onErrorReceived(request?.url?.toString().orEmpty())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Without a request URL this returns false, so the WebView loads the request
                // itself.
                return request?.url?.let { uri ->
                    this@DeliWebView.shouldOverrideUrlLoading(uri)
                } ?: false
            }
        }
    }

    init {
        inflate(R.layout.view_deli_web_view)
        onAttrs(attrs, R.styleable.DeliWebView) {
            isNestedLinksAllowed = getBoolean(R.styleable.DeliWebView_deli_web_view_allow_nested_links, false)

            findViewById<LottieAnimationView>(R.id.vDeliWebViewLottieLoader).apply {
                setAnimation(
                    if (hasValue(R.styleable.DeliWebView_deli_web_view_loading_lottie_res)) {
                        getResourceId(R.styleable.DeliWebView_deli_web_view_loading_lottie_res, 0)
                    } else {
                        R.raw.webview_loader
                    }
                )

                val width = getDimensionPixelOffset(R.styleable.DeliWebView_deli_web_view_loading_width, 0)
                val height = getDimensionPixelOffset(R.styleable.DeliWebView_deli_web_view_loading_height, 0)

                // The size is replaced only when both dimensions are positive; a zero or missing
                // value keeps the layout's own size.
                if (width > 0 && height > 0) {
                    layoutParams = LinearLayout.LayoutParams(width, height)
                }
            }
        }

        findViewById<DeliWebViewPlaceholder>(R.id.vDeliWebViewPlaceholder)
            .setOnActionClickListener { action ->
                when (action) {
                    "id_missed" -> {
                        // Any failure to start the external activity is swallowed, so the button
                        // simply does nothing.
                        runCatching {
                            this@DeliWebView.open(
                                Uri.parse(WEB_VIEW_STORE_LINK)
                            )
                        }
                    }

                    "id_request" -> {
                        // Asks the view model to emit again the content it holds.
                        viewModel.onNeedReloadPendingContent()
                    }
                }
            }

        // Runs after the placeholder listener is set, so a failed build can still route
        // placeholder actions.
        createWebView()
    }

    /**
     * Only one interceptor is kept; a later call replaces the earlier one. Returning true marks
     * the URL as handled, and the WebView does not load it.
     */
    public fun interceptUrl(interceptor: (String) -> Boolean) {
        innerUrlInterceptor = interceptor
    }

    public fun onUrlEvent(listener: (DeliWebViewUrlEvent) -> Unit) {
        innerUrlEvent = listener
    }

    public fun loadContent(content: DeliWebViewContent) {
        // Nothing is loaded here; the view model replies through viewCommand, which is observed in
        // initBindings.
        viewModel.onContentReceived(content)
    }

    override fun initBindings() {
        viewModel.viewCommand.observeNotNull(lifecycleOwner) { command ->
            when (command) {
                is DeliWebViewCommand.ShowFromUrl -> {
                    loadUrl(command.urlContent)
                }

                is DeliWebViewCommand.ShowHtml -> {
                    loadHtml(command.htmlContent)
                }

                is DeliWebViewCommand.ShowPdf -> {
                    // Must run before loadHtml. The PDF settings stay on this WebView for later
                    // loads until it is recreated; loadUrl sets LOAD_NO_CACHE again before each
                    // URL load.
                    configureForPdf()
                    loadHtml(command.htmlContent)
                }

                is DeliWebViewCommand.SendInnerUrlEvent -> {
                    innerUrlEvent(command.event)
                }
            }
        }
        // Each pane is visible only for its matching content state, so any other state hides all
        // three.
        viewModel.viewState.observeNotNull(lifecycleOwner) { state ->
            findViewById<LinearLayout>(R.id.vDeliWebViewLoader)
                .visibleIf(state.contentState is DeliWebViewContentState.Loader)
            findViewById<FrameLayout>(R.id.vDeliWebViewContainer)
                .visibleIf(state.contentState is DeliWebViewContentState.Content)
            findViewById<DeliWebViewPlaceholder>(R.id.vDeliWebViewPlaceholder)
                .visibleIf(state.contentState is DeliWebViewContentState.PlaceHolder)
            (state.contentState as? DeliWebViewContentState.PlaceHolder)?.let { placeHolderState ->
                findViewById<DeliWebViewPlaceholder>(R.id.vDeliWebViewPlaceholder).setData(placeHolderState.uiData)
            }

            // Keeps link handling in step with what is shown.
            currentContent = state.currentContent
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here lets onResume fire while the view is attached; detaching removes the
        // observer.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleOwner.lifecycle.removeObserver(this)
        viewModel.onViewDestroyed()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // A WebView is null only after a failed build, so a successful one is not rebuilt on each
        // resume.
        if (webView == null) {
            createWebView()
            viewModel.onNeedReloadPendingContent()
        }
    }

    private fun loadUrl(urlContent: DeliWebViewContent.Url) {
        // Without this reset, a URL loaded after a PDF would be read from cache only.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.loadUrl(urlContent.url, urlContent.headers)
    }

    private fun loadHtml(html: DeliWebViewContent.Html) {
        // The string is loaded as text/html in UTF-8 with no base URL and no history URL.
        webView?.loadDataWithBaseURL(null, html.html, TEXT_HTML, UTF_8, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // WebView construction can throw, for example while the system WebView package is missing
        // or updating. On failure the container is emptied and the view model is told, so it can
        // choose what to show.
        runCatching {
            WebView(context)
        }.onSuccess { view ->
            webView = view
            view.webViewClient = webClient
            view.overScrollMode = View.OVER_SCROLL_NEVER
            view.settings.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                domStorageEnabled = true
                allowContentAccess = true
                displayZoomControls = false
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
            }

            findViewById<FrameLayout>(R.id.vDeliWebViewContainer).apply {
                // Drops any earlier WebView, so the container holds only the new instance.
                removeAllViews()
                addView(view)
            }

            // Hides a placeholder that may be left over from an earlier failed build.
            findViewById<DeliWebViewPlaceholder>(R.id.vDeliWebViewPlaceholder).gone()
        }.onFailure { error ->
            findViewById<FrameLayout>(R.id.vDeliWebViewContainer).removeAllViews()
            viewModel.onCreateWebViewFailure(error)
        }
    }

    private fun configureForPdf() {
        // Switches the current WebView to cache-only reads with file access and an overview-width
        // viewport for the PDF HTML.
        webView?.settings?.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            setAppCachePath(webView?.context?.cacheDir?.absolutePath)
            cacheMode = WebSettings.LOAD_CACHE_ONLY
            loadWithOverviewMode = true
            useWideViewPort = true
        }
    }

    internal fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        return if (currentContent == null) {
            false
        } else if (isRestricted(uri)) {
            true
        } else if (innerUrlInterceptor(uri.toString())) {
            true
        } else if (isNestedLinksAllowed) {
            false
        } else {
            try {
                open(uri)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    private fun isRestricted(uri: Uri): Boolean {
        val stringUri = uri.toString()
        // A plain prefix match on the full URI string.
        return restrictionsMasks.any { mask -> stringUri.startsWith(mask) }
    }

    private fun open(uri: Uri) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            uri
        )
        // Exceptions from startActivity propagate; each caller here catches them.
        context.startActivity(intent)
    }

    private companion object {
        const val TEXT_HTML = "text/html"
        const val UTF_8 = "UTF-8"

        const val RESTRICTION_MASK_ASSET = "file:///android_asset/"

        @Suppress("ktlint:standard:max-line-length")
        const val WEB_VIEW_STORE_LINK = "https://play.google.com/store/apps/details?id=com.google.android.webview"

        /**
         * Currently a single mask, covering the app's bundled assets.
         */
        val restrictionsMasks by lazy { listOf(RESTRICTION_MASK_ASSET) }
    }
}
