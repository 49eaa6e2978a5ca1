package presenter

import android.content.Context
import android.content.Intent

/**
 * The app-wide screen router: each method starts the screen its name tells of through that
 * screen's own intent factory. It keeps no state, so every screen makes its own.
 */
class ActiveOrdersPresenter {

    /**
     * Ends the session's screens: the task is cleared and the app starts again at its launcher.
     */
    fun clear(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * Goes on after sign-in or registration: the app starts again at its launcher (the splash),
     * which routes the user by their state.
     */
    fun openNextScreen(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * After a signed document the launcher (the splash) routes again: to the next unsigned
     * document or on.
     */
    fun onDocumentSigned(context: Context) = openNextScreen(context)
}
