package navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens web pages in a custom tab: a browser view intent that carries the custom-tabs extras, so a
 * browser that supports them shows the page over the app with the given toolbar colour, and any
 * other browser just opens it.
 */
class Navigator(private val toolbarColor: Int) {

    fun open(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A custom tab is asked for by the session extra, even without a session.
        intent.putExtras(Bundle().apply { putBinder(EXTRA_SESSION, null) })
        intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor)
        activity.startActivity(intent)
    }

    private companion object {
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
