/*
 * Fragment helpers for resources, window flags, launch arguments, and code that runs only while
 * the fragment is attached. context and activity run a block only when the fragment has that
 * object, and showToast goes through context, so it is silent when the fragment is detached. color
 * uses requireContext instead and throws when the fragment is detached.
 */
package ru.belnolor.util.android.extensions

import android.content.Context
import android.os.Parcelable
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.Serializable

fun Fragment.getDimen(dimenRes: Int): Int =
    resources.getDimensionPixelSize(dimenRes)

fun Fragment.getInteger(integerRes: Int): Int = resources.getInteger(integerRes)

/**
 * Collects every descendant fragment depth first, each child followed by its own descendants,
 * without the receiver itself. Children B and C, with D under B, give [B, D, C].
 */
fun Fragment.getAllFragments(): List<Fragment> {
    val result = mutableListOf<Fragment>()
    childFragmentManager
        .fragments
        .forEach {
            result.add(it)
            result.addAll(it.getAllFragments())
        }
    return result
}

fun Fragment.setFullscreen(@Suppress("SameParameterValue") fullscreen: Boolean) {
    // A fragment without an activity has no window, so the call returns without changing anything.
    val window = activity?.window ?: return
    if (fullscreen) {
        // The translucent status flag lets content draw under the status bar, and clearing it
        // restores normal layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

/**
 * @return null, if there are no arguments or no params
 */
fun <T : Serializable?> Fragment.extractParams() = arguments?.getSerializable("params") as T

/**
 * Reads the Parcelable under "params" and casts it to T without a check; null arguments or a
 * missing entry give null.
 */
fun <T : Parcelable?> Fragment.extractParcelParams() =
    arguments?.getParcelable<Parcelable>("params") as T

fun Fragment.context(action: Context.() -> Unit) {
    context?.let { action.invoke(it) }
}

fun Fragment.activity(action: FragmentActivity.() -> Unit) {
    activity?.let { action.invoke(it) }
}

fun Fragment.color(colorRes: Int): Int = requireContext().compatColor(colorRes)

/**
 * Shows nothing when the fragment has no context.
 */
fun Fragment.showToast(text: String) = context {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
