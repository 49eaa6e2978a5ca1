/*
 * Extensions that build fragment transactions on a FragmentManager and commit them through
 * safeCommit. Because of that, nothing is committed once the manager's state is saved or the
 * manager is destroyed, and the skip is silent. The public replace and replaceNow share one
 * private overload. They differ only in whether it ends with commit or commitNow.
 */
package ru.belnolor.util.android.extensions

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import kotlin.reflect.KClass

/**
 * Adds each fragment, then straight after it the list that fragment's own getAllFragments returns,
 * so a parent always comes before its descendants. A manager with no fragments gives an empty
 * list.
 */
fun FragmentManager.getAllFragments(): List<Fragment> {
    val allFragments = mutableListOf<Fragment>()
    fragments.forEach { fragment ->
        allFragments.add(fragment)
        allFragments.addAll(fragment.getAllFragments())
    }
    return allFragments
}

/**
 * Commits asynchronously; if the state is already saved, the fragment is never added.
 */
fun FragmentManager.add(containerId: Int, fragment: Fragment) {
    val transaction = beginTransaction()
        .add(containerId, fragment)
    transaction.safeCommit(this)
}

fun FragmentManager.replace(
    containerId: Int,
    fragment: Fragment,
    action: FragmentTransaction.() -> Unit = {},
    addToBackStack: Boolean = false
) {
    replace(containerId, fragment, action, addToBackStack, false)
}

/**
 * With addToBackStack left at false this is safe, since commitNow rejects a transaction that has
 * been added to the back stack.
 */
fun FragmentManager.replaceNow(
    containerId: Int,
    fragment: Fragment,
    action: FragmentTransaction.() -> Unit = {},
    addToBackStack: Boolean = false
) {
    replace(containerId, fragment, action, addToBackStack, true)
}

/**
 * The back stack entry is named by fragment.toString(). The action runs last, after replace and
 * setReorderingAllowed.
 */
private fun FragmentManager.replace(
    containerId: Int,
    fragment: Fragment,
    action: FragmentTransaction.() -> Unit = {},
    addToBackStack: Boolean = false,
    now: Boolean = false
) {
    val transaction = beginTransaction()
        .replace(containerId, fragment)
        .also {
            if (addToBackStack) it.addToBackStack(fragment.toString())
        }
        .setReorderingAllowed(true)
        .apply(action)

    transaction.safeCommit(this, now)
}

/**
 * The manager instantiates fragmentClass itself with bundle as its arguments. The transaction uses
 * no back stack and no reordering flag.
 */
fun FragmentManager.replace(
    @IdRes containerId: Int, fragmentClass: KClass<out Fragment>, bundle: Bundle? = null
) {
    val transaction = beginTransaction()
        .replace(containerId, fragmentClass.java, bundle)
    transaction.safeCommit(this)
}

fun FragmentManager.remove(fragment: Fragment) {
    val transaction = beginTransaction().remove(fragment)
    transaction.safeCommit(this)
}

/**
 * Removes whatever fragment is in the container, and does nothing if it is empty. It does not pop
 * the back stack.
 */
fun FragmentManager.pop(containerId: Int) {
    val fragment = findFragmentById(containerId)
    if (fragment != null) {
        remove(fragment)
    }
}
