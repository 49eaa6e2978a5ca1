/*
 * Helpers that pass start parameters to activities and fragments under the "params" key and
 * install navigation graphs on a NavHostFragment's controller.
 */
package ru.belnolor.core.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.NavigationRes
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import java.io.Serializable

/**
 * Reads the Serializable extra that setStartParams writes. The cast to T is unchecked.
 */
inline fun <reified T : Serializable> Activity.getStartParams(): T = intent?.extras?.getSerializable("params") as T
fun <T : Serializable> Intent.setStartParams(params: T): Intent = putExtra("params", params)

inline fun <reified T : Serializable> Fragment.getStartParams(): T = arguments?.getSerializable("params") as T

/**
 * Does nothing unless fragment is a NavHostFragment. params.navId becomes the start destination
 * before setGraph, so params.bundle goes to that destination as its arguments.
 */
fun initNavGraph(fragment: Fragment, @NavigationRes navGraphResId: Int, params: ScreenStartParams) {
    (fragment as? NavHostFragment)?.let {
        val graph = (it.navController.navInflater.inflate(navGraphResId)).apply {
            setStartDestination(params.navId)
        }
        it.navController.setGraph(graph, params.bundle)
    }
}

fun initNavGraph(navHostFragment: NavHostFragment, @NavigationRes navGraphResId: Int, bundle: Bundle? = null) {
    val inflater = navHostFragment.navController.navInflater
    navHostFragment.navController.setGraph(inflater.inflate(navGraphResId), bundle)
}

/**
 * Sets the controller's current graph again, so bundle becomes the start destination's arguments.
 */
fun Activity.injectNavGraphStartParams(navGraphResId: Int, bundle: Bundle) {
    Navigation.findNavController(this, navGraphResId).apply {
        setGraph(graph, bundle)
    }
}
