package presenter

import android.content.Context
import android.content.Intent
import carsharing.anytime.presentation.concierge.DetailPhotoActivity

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
     * Shows one photo full screen.
     */
    fun showImage(context: Context, url: String) {
        context.startActivity(DetailPhotoActivity.createIntent(context, url))
    }
}
