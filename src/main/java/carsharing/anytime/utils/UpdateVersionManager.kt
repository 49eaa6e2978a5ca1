/*
 * Shows an app-update dialog when the user's data says a newer version exists. The update action
 * opens the app update. A non-forced update also offers "remind me later", which runs the optional
 * cancel listener.
 */
package carsharing.anytime.utils

import androidx.fragment.app.FragmentActivity
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.ext.openAppUpdate

object UpdateVersionManager {

    fun handleVersionCheck(
        activity: FragmentActivity,
        update: UserData.AppUpdate,
        cancelListener: (() -> Unit)? = null
    ) {
        // Nothing is shown when versionUpdate is false.
        if (update.versionUpdate) {
            val resources = activity.resources
            val dialog = ActionAlertDialog()
            // showRating is turned off for forced updates.
            dialog.showRating = !update.force
            dialog.title = resources.getString(R.string.new_app_update)

            dialog.eighthAction = (
                ActionAlertDialog.Action(resources.getString(R.string.update)) {
                    activity.openAppUpdate()
                }
            )

            // A forced update gets no second action, so cancelListener is never invoked for it.
            dialog.ninthAction = (
                if (update.force) null else {
                    ActionAlertDialog.Action(resources.getString(R.string.remind_me_later)) {
                        cancelListener?.invoke()
                    }
                }
            )

            dialog.showOn(activity.supportFragmentManager)
        }
    }
    
}
