/*
 * Tracks which fragments are attached to a FragmentManager and passes a snapshot of that set to
 * onStackChange after every attach or detach. start registers the lifecycle callbacks and stop
 * unregisters them, so calls should be paired on the same manager. The set is not cleared on stop.
 */
package ru.belnolor.core.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentStackListener(
    private val onStackChange: (List<Fragment>) -> Unit
) {

    /**
     * Lazy creation keeps one callback instance, so the object given to unregister matches the one
     * registered.
     */
    private val callback by lazy {
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(
                fm: FragmentManager,
                fragment: Fragment,
                context: Context
            ) {
                super.onFragmentAttached(fm, fragment, context)
                fragments.add(fragment)
                notifyChanges()
            }

            override fun onFragmentDetached(
                fm: FragmentManager,
                fragment: Fragment
            ) {
                super.onFragmentDetached(fm, fragment)
                fragments.remove(fragment)
                notifyChanges()
            }
        }
    }
    /**
     * mutableSetOf keeps insertion order, so the reported list is in attach order, and a repeated
     * attach adds no duplicate.
     */
    private val fragments: MutableSet<Fragment> by lazy { mutableSetOf() }

    private fun notifyChanges() {
        onStackChange(fragments.toList())
    }

    fun start(manager: FragmentManager) {
        // Passing false limits reports to fragments this manager holds directly, leaving out
        // nested child fragments.
        manager.registerFragmentLifecycleCallbacks(callback, false)
    }

    fun stop(manager: FragmentManager) {
        manager.unregisterFragmentLifecycleCallbacks(callback)
    }
}
