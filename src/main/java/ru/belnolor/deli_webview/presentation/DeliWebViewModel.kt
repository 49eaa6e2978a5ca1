/*
 * Drives a web view screen. Content arrives through onContentReceived and becomes commands on
 * viewCommand, while the web view's callbacks (onPageStarted, onPageFinished, onErrorReceived)
 * move the content state between Loader, Content and error placeholders. Mutable state lives in
 * one payload, and after each change updateViewState copies its pending content, current content
 * and content state into viewState. PDF URLs take an asynchronous path: the file is fetched, all
 * pages are rendered with PdfRendererCore, and the mapper turns the result into HTML. Start
 * content that fails is kept as pending, so onNeedReloadPendingContent can send it again.
 */
package ru.belnolor.deli_webview.presentation

import timber.log.Timber
import ru.belnolor.core.domain.SchedulersProvider
import ru.belnolor.core.viewmodel.BaseViewModel
import ru.belnolor.core.viewmodel.SingleLiveEvent
import ru.belnolor.core.viewmodel.ViewPayload
import ru.belnolor.core.viewmodel.extensions.createViewCommand
import ru.belnolor.core.viewmodel.extensions.createViewPayload
import ru.belnolor.core.viewmodel.extensions.createViewState
import ru.belnolor.deli_webview.domain.PdfRepository
import ru.belnolor.deli_webview.domain.entity.DeliWebViewContent
import ru.belnolor.deli_webview.domain.entity.DeliWebViewUrlEvent
import ru.belnolor.deli_webview.presentation.DeliWebViewCommand.SendInnerUrlEvent
import ru.belnolor.deli_webview.presentation.DeliWebViewCommand.ShowFromUrl
import ru.belnolor.deli_webview.presentation.DeliWebViewCommand.ShowHtml
import ru.belnolor.deli_webview.presentation.DeliWebViewCommand.ShowPdf
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState.Content
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState.Loader
import ru.belnolor.deli_webview.presentation.data.DeliWebViewContentState.PlaceHolder
import ru.belnolor.deli_webview.presentation.mapper.DeliWebViewUiDataMapper
import ru.belnolor.deli_webview.presentation.pdfrenderer.PdfRendererCore

/**
 * cacheDir is passed both to the repository when fetching a PDF and to each PdfRendererCore built
 * from the result.
 */
internal class DeliWebViewModel(
    private val cacheDir: String,

    private val pdfRepository: PdfRepository,
    private val dataMapper: DeliWebViewUiDataMapper,
    private val schedulersProvider: SchedulersProvider
) : BaseViewModel() {

    /**
     * Starts with no content and the Loader state; pdfDisposable and pdfRendererCore are filled in
     * later by loadPdfHtml.
     */
    private val viewPayload: ViewPayload<DeliWebViewPayload> = createViewPayload(
        DeliWebViewPayload(
            startContent = null,
            pendingContent = null,
            currentContent = null,
            allowNestedLinks = false,
            contentState = Loader
        )
    )
    /**
     * Takes its initial content state from the payload, so both begin as Loader.
     */
    val viewState = createViewState(DeliWebViewState(null, null, viewPayload.value.contentState))
    val viewCommand: SingleLiveEvent<DeliWebViewCommand> = createViewCommand()

    /**
     * Empty when the start content is HTML or not set yet, so onErrorReceived then treats only a
     * blank URL as the start URL.
     */
    private val startUrl: String
        get() = (viewPayload.value.startContent as? DeliWebViewContent.Url)?.url.orEmpty()

    /**
     * Resends whatever is still pending: a PDF URL that has not finished rendering, or a failed
     * start URL stored by onErrorReceived. Returns null and does nothing when nothing is pending.
     */
    fun onNeedReloadPendingContent() =
        viewPayload.value.pendingContent?.let(::onContentReceived)

    private fun loadPdfHtml(url: String) {
        viewPayload.updateValue {
            // The previous PDF subscription is disposed first, so a new PDF request cancels one
            // that is still running.
            pdfDisposable?.dispose()
            copy(
                pdfDisposable = pdfRepository
                    .getPdfFile(url, cacheDir)
                    .map { file -> PdfRendererCore(cacheDir, file) }
                    .subscribeOn(schedulersProvider.io)
                    .observeOn(schedulersProvider.ui)
                    .map { renderer -> renderer.also { viewPayload.value.pdfRendererCore = it } }
                    .observeOn(schedulersProvider.io)
                    .flatMap { renderer -> renderer.renderAllPages() }
                    .observeOn(schedulersProvider.ui)
                    .subscribe(
                        {
                            // Pending is cleared only once the HTML is ready, so a failure before
                            // this point leaves the PDF URL available to
                            // onNeedReloadPendingContent.
                            viewCommand.value = ShowPdf(dataMapper.toPdfHtml(it))
                            viewPayload.updateValue {
                                copy(
                                    pendingContent = null
                                )
                            }
                            updateViewState()
                        },
                        {
                            Timber.d(it)
                            // Treats a fetch or render failure as a web view error for the PDF
                            // URL. That URL is the start URL, so the request error placeholder is
                            // shown.
                            onErrorReceived(url)
                        }
                    )
            )
        }
    }

    /**
     * The new content becomes both start and pending content. HTML and non-PDF URLs go straight to
     * the view and leave pending at once, while a PDF URL stays pending until loadPdfHtml
     * succeeds.
     */
    fun onContentReceived(newContent: DeliWebViewContent) {
        viewPayload.updateValue {
            copy(
                startContent = newContent,
                pendingContent = newContent
            )
        }

        when (newContent) {
            is DeliWebViewContent.Html -> {
                viewCommand.value = ShowHtml(newContent)
                viewPayload.updateValue {
                    copy(
                        pendingContent = null
                    )
                }
            }

            is DeliWebViewContent.Url ->
                when {
                    // Checks the raw url ignoring case, so "doc.PDF" is rendered locally, and
                    // ShowFromUrl only ever receives URLs that do not end in ".pdf".
                    newContent.url.endsWith(".pdf", true) ->
                        loadPdfHtml(newContent.url)

                    else -> {
                        viewCommand.value = ShowFromUrl(newContent)
                        viewPayload.updateValue {
                            copy(
                                pendingContent = null
                            )
                        }
                    }
                }
        }

        updateViewState()
    }

    /**
     * Sets the mapper's missed-error placeholder and leaves pending and current content unchanged.
     */
    fun onCreateWebViewFailure(throwable: Throwable) {
        Timber.d(throwable)
        viewPayload.updateValue {
            copy(
                contentState = PlaceHolder(dataMapper.toMissedErrorPlaceholder())
            )
        }
        updateViewState()
    }

    /**
     * The Error event is always posted. For any URL other than startUrl the method stops there and
     * the content state is kept.
     */
    fun onErrorReceived(url: String) {
        Timber.d("error while loading $url")
        viewCommand.value = SendInnerUrlEvent(DeliWebViewUrlEvent.Error(url))
        // If main content loading, try to show placeholder
        if (url != startUrl) return
        // A blank URL is not stored for a retry; whatever pending already holds is kept.
        if (url.isNotBlank()) {
            viewPayload.updateValue {
                copy(
                    pendingContent = DeliWebViewContent.Url(url)
                )
            }
        }
        viewPayload.updateValue {
            copy(
                contentState = PlaceHolder(dataMapper.toRequestErrorPlaceholder())
            )
        }
        updateViewState()
    }

    /**
     * Loader is shown only while no page has finished yet (currentContent is null); after that the
     * state stays Content during further loads.
     */
    fun onPageStarted(url: String) {
        Timber.d("start loading $url")
        viewCommand.value = SendInnerUrlEvent(DeliWebViewUrlEvent.Started(url))
        viewPayload.updateValue {
            copy(
                pendingContent = null,
                contentState = when (currentContent) {
                    null -> Loader
                    else -> Content
                }
            )
        }
        updateViewState()
    }

    fun onPageFinished(url: String) {
        Timber.d("finish loading $url")
        viewCommand.value = SendInnerUrlEvent(DeliWebViewUrlEvent.Finished(url))
        // Copies pending into current content, which may be null.
        viewPayload.updateValue {
            // mark page loaded if we have some content
            copy(
                currentContent = pendingContent
            )
        }
        updateViewState()

        // While content is still pending, the content state is left as it is. After an ordinary
        // load, onPageStarted has already cleared pending, so current content is first published
        // as null and then replaced by Url(url) with the Content state.
        if (viewPayload.value.pendingContent != null) return
        viewPayload.updateValue {
            copy(
                currentContent = DeliWebViewContent.Url(url),
                contentState = Content
            )
        }
        updateViewState()
    }

    /**
     * Cancels any PDF load in progress and closes the stored renderer before the base cleanup
     * runs.
     */
    override fun onViewDestroyed() {
        with(
            viewPayload.value
        ) {
            pdfDisposable?.dispose()
            pdfRendererCore?.close()
        }
        super.onViewDestroyed()
    }

    /**
     * Copies the three view-facing payload fields into viewState; if viewState holds null, the
     * copy is null and null is set.
     */
    private fun updateViewState() {
        viewPayload.value.let { vP ->
            viewState.apply {
                value = value?.copy(
                    pendingContent = vP.pendingContent,
                    currentContent = vP.currentContent,
                    contentState = vP.contentState
                )
            }
        }
    }
}
