package carsharing.anytime.ext

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.utils.Callback

/**
 * Asks for confirmation on the activity's bottom dialog; the callback runs when the button is tapped.
 */
fun showConfirmDialog(
    context: Context,
    activity: Activity?,
    title: String,
    message: String,
    note: String,
    callback: Callback,
    btnText: String = "OK"
) {
    val manager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
    ActionAlertDialog().apply {
        this.title = title.takeIf { it.isNotEmpty() }
        this.message = message.takeIf { it.isNotEmpty() }
        this.note = note.takeIf { it.isNotEmpty() }
        firstAction = ActionAlertDialog.Action(btnText) { callback.onAction() }
    }.showOn(manager)
}

@JvmName("showConfirmDialogOn")
fun Context.showConfirmDialog(
    activity: Activity?,
    title: String,
    message: String,
    note: String,
    callback: Callback,
    btnText: String = "OK"
) = showConfirmDialog(this, activity, title, message, note, callback, btnText)
