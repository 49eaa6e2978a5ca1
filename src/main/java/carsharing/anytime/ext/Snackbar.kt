package carsharing.anytime.ext

import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.showSnackbar(text: String) {
    Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
}

fun View.showSnackbarWithAction(text: String, actionText: String, action: () -> Unit) {
    Snackbar.make(this, text, Snackbar.LENGTH_INDEFINITE).setAction(actionText) { action() }.show()
}
