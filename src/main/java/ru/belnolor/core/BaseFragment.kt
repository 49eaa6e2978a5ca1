/*
 * Base fragment that ties screen Koin modules and plugins to the attach/detach span and splits
 * view setup into initUi, initBindings and initDataLoading, all run from onViewStateRestored.
 */
package ru.belnolor.core

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import org.koin.core.module.Module
import ru.belnolor.core.di.loadModules
import ru.belnolor.core.di.unloadModules
import ru.belnolor.core.plugins.ScreenPlugin

abstract class BaseFragment(@LayoutRes val layoutId: Int) : Fragment(layoutId) {

    /**
     * Kept on the instance, so it survives view destruction on the back stack but starts false for
     * each new fragment instance.
     */
    private var isRestored = false

    open val screenModules = emptyList<Module>()

    open val screenPlugins = emptyList<ScreenPlugin>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadModules(screenModules)
        screenPlugins.forEach { lifecycle.addObserver(it) }
    }

    override fun onDetach() {
        super.onDetach()
        screenPlugins.forEach { lifecycle.removeObserver(it) }
        unloadModules(screenModules)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs for every new view, including the first one with a null bundle, so UI and bindings
        // are rebuilt each time while data loading runs once per instance.
        initUi()
        initBindings()
        if (!isRestored) initDataLoading()

        isRestored = true
    }

    open fun initUi() = Unit

    open fun initBindings() = Unit

    /**
     * Two avoid double loading data, call this method only on first creating.
     */
    open fun initDataLoading() = Unit
}
