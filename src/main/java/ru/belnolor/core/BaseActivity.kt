/*
 * Base activity that loads screen-scoped Koin modules and registers screen plugins as lifecycle
 * observers, undoing both in onDestroy. Subclasses override screenModules and screenPlugins and
 * hook onPreCreate and onFirstCreate.
 */
package ru.belnolor.core

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.module.Module
import ru.belnolor.core.di.loadModules
import ru.belnolor.core.di.unloadModules
import ru.belnolor.core.extensions.allowRotateInDebug
import ru.belnolor.core.plugins.ScreenPlugin

abstract class BaseActivity(@LayoutRes val layoutId: Int) : AppCompatActivity(layoutId) {

    open val screenModules = emptyList<Module>()

    open val screenPlugins = emptyList<ScreenPlugin>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Loaded before super.onCreate so anything built during it, such as restored fragments,
        // can resolve these modules.
        loadModules(screenModules)
        onPreCreate()
        super.onCreate(savedInstanceState)
        allowRotateInDebug()
        screenPlugins.forEach { lifecycle.addObserver(it) }
        // Skipped when the activity is recreated from saved state, so first-time work is not
        // repeated.
        if (savedInstanceState == null) onFirstCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        screenPlugins.forEach { lifecycle.removeObserver(it) }
        unloadModules(screenModules)
    }

    // call before every call 'super.onCreate'
    open fun onPreCreate() = Unit

    open fun onFirstCreate() = Unit
}
