/*
 * Routes fragment navigation through fragmentHost's child fragment manager. Adding, popping and
 * replacing all target the single container id from fragmentContainer, and finishing is delegated
 * to the host fragment.
 */
package ru.belnolor.core.ui

import androidx.fragment.app.Fragment
import ru.belnolor.core.extensions.finish
import ru.belnolor.util.android.extensions.add
import ru.belnolor.util.android.extensions.pop
import ru.belnolor.util.android.extensions.remove
import ru.belnolor.util.android.extensions.replace

interface FragmentHost {

    val fragmentContainer: Int
    val fragmentHost: Fragment

    fun add(fragment: Fragment) =
        fragmentHost.childFragmentManager.add(fragmentContainer, fragment)

    fun pop() = fragmentHost.childFragmentManager.pop(fragmentContainer)

    fun replace(fragment: Fragment) =
        fragmentHost.childFragmentManager.replace(fragmentContainer, fragment)

    /**
     * Removal takes no container id, unlike add, pop and replace, so it acts on the given fragment
     * wherever the child manager holds it.
     */
    fun remove(fragment: Fragment) = fragmentHost.childFragmentManager.remove(fragment)

    fun finish() = fragmentHost.finish()
}
