/*
 * A layout that shows a placeholder with a title, a message and one action view, filled from
 * DeliWebViewPlaceholderUiData. setData stores the data and updates the child views. Tapping the
 * action passes the stored id to the listener given through setOnActionClickListener. Until
 * setData has been called, a tap does nothing.
 */
package ru.belnolor.deli_webview.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.belnolor.deli_ui_kit.action.DeliActionUiConfig
import ru.belnolor.deli_ui_kit.action.DeliActionView
import ru.belnolor.deli_webview.R
import ru.belnolor.deli_webview.presentation.data.DeliWebViewPlaceholderUiData
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.visibleIf

class DeliWebViewPlaceholder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    init {
        inflate(R.layout.view_deli_web_view_placeholder)

        // The listener field is read at click time, so a listener set after construction still
        // receives clicks.
        findViewById<DeliActionView>(R.id.vDeliWebViewPlaceholderAction).setOnClickListener {
            currentData?.id?.let { innerActionClickListener.invoke(it) }
        }
    }

    private var currentData: DeliWebViewPlaceholderUiData? = null

    private var innerActionClickListener: (String) -> Unit = {}

    fun setData(data: DeliWebViewPlaceholderUiData) {
        currentData = data

        findViewById<TextView>(R.id.vDeliWebViewPlaceholderTitle).run {
            text = data.title
            // A blank title hides the view instead of leaving an empty line.
            visibleIf(!data.title.isBlank())
        }

        findViewById<TextView>(R.id.vDeliWebViewPlaceholderMessage).run {
            text = data.message
            visibleIf(!data.message.isBlank())
        }

        findViewById<DeliActionView>(R.id.vDeliWebViewPlaceholderAction).run {
            mutateSausageData(data.action)
            // If the action view has no current config, the copy is null and the new icon is not
            // applied.
            val newConfig: DeliActionUiConfig? = currentUiConfig?.copy(
                arrowRes = data.actionIcon
            )

            newConfig?.let {
                setUiConfig(it)
            }
            mutateSausageData(data.action)
        }
    }

    fun setOnActionClickListener(clickListener: (String) -> Unit) {
        innerActionClickListener = clickListener
    }
}
