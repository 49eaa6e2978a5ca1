/*
 * Shortcuts that build a DeliToast with the default position and duration from a fragment or an
 * activity, and show it at once.
 */
package ru.belnolor.deli_ui_kit.toast

import android.app.Activity

import androidx.fragment.app.Fragment

import ru.belnolor.util.android.extensions.context

fun showDeliToast(
    fragment: Fragment,
    text: String
) {

    fragment.context {
        DeliToast(
            context = this,
            text = text
        ).show()
    }
}

fun showDeliToast(
    activity: Activity,
    text: String
) {
    DeliToast(
        context = activity,
        text = text
    ).show()
}
