// Stand-in for the identity-verification SDK's view helpers (com.ixrevan.sns.core.common; its core
// module is not in the tree).
package com.ixrevan.sns.core.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun ViewGroup.setChildrenEnabled(enabled: Boolean) {
    for (i in 0 until childCount) getChildAt(i).isEnabled = enabled
}

/** The app's page in the system settings, where a refused permission can be granted. */
fun openSettings(context: Context) {
    context.startActivity(
        android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(android.net.Uri.fromParts("package", context.packageName, null))
    )
}
