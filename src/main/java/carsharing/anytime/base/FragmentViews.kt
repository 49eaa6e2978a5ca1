package carsharing.anytime.base

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * The view with this id in the fragment's own view; the fragment's view must exist.
 */
internal fun <T : View> Fragment.findView(@IdRes id: Int): T = requireView().findViewById(id)
