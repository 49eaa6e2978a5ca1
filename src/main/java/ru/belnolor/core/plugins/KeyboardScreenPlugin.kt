/*
 * Shows and hides the soft keyboard for one target view at a time. showKeyboard focuses the view
 * and opens the keyboard at once if its window has focus. Otherwise it registers a window-focus
 * listener, which opens the keyboard when focus arrives and then removes itself. hideKeyboard
 * removes the listener, closes the keyboard and forgets the view. It also runs on ON_DESTROY when
 * the plugin observes a lifecycle.
 */
package ru.belnolor.core.plugins

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

class KeyboardScreenPlugin : ScreenPlugin {

    private var targetView: View? = null

    /**
     * A single lazily created instance, so every remove call matches the listener that was added.
     */
    private val focusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener by lazy {
        ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                onTargetFocused()
            }
        }
    }

    fun showKeyboard(targetView: View) {
        this.targetView = targetView
        // Clears any pending registration, so repeated calls never add the listener twice.
        removeFocusListener(targetView)

        targetView.requestFocus()

        if (targetView.hasWindowFocus()) {
            openKeyboard(targetView)
        } else {
            targetView.viewTreeObserver
                .addOnWindowFocusChangeListener(focusChangeListener)
        }
    }

    fun hideKeyboard() {
        targetView?.let {
            removeFocusListener(it)
            closeKeyboard(it)
        }
        targetView = null
    }

    private fun onTargetFocused() {
        targetView?.let {
            openKeyboard(it)
            removeFocusListener(it)
        }
    }

    private fun openKeyboard(view: View) {
        // The request waits on the view's message queue until the current focus work finishes.
        view.post {
            val imm = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun closeKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun removeFocusListener(view: View) {
        view.viewTreeObserver
            .removeOnWindowFocusChangeListener(focusChangeListener)
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        hideKeyboard()
    }
}
