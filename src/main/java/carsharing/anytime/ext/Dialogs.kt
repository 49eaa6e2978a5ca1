package carsharing.anytime.ext

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.utils.Callback

/**
 * Asks to confirm an action in the app's action sheet: the button runs the callback, Back only
 * closes it. Nothing is shown without a FragmentActivity to hold the sheet.
 */
fun showConfirmDialog(
    context: Context,
    activity: Activity?,
    title: String,
    message: String,
    subMessage: String,
    callback: Callback,
    btnText: String = context.getString(R.string.i_confirm)
) {
    val manager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
    ActionAlertDialog().apply {
        this.title = title
        this.message = message
        note = subMessage
        eighthAction = ActionAlertDialog.Action(btnText) { callback.onAction() }
        ninthAction = ActionAlertDialog.Action(context.getString(R.string.back))
    }.showOn(manager)
}

fun Context.showConfirmDialog(activity: Activity?, title: String, message: String, subMessage: String, callback: Callback) =
    showConfirmDialog(this, activity, title, message, subMessage, callback)

/**
 * A titled message with a single button that closes it.
 */
fun showMessageDialog(context: Context, title: String, message: String) {
    AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.close, null).show()
}

fun showMessageDialog(context: Context, activity: Activity?, title: String, message: String) =
    showMessageDialog(activity ?: context, title, message)

/**
 * A message with one button of the given text that closes it.
 */
fun showAlertDialog(context: Context, message: String, buttonText: String) {
    AlertDialog.Builder(context).setMessage(message).setPositiveButton(buttonText, null).show()
}
