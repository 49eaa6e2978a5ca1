/*
 * Reference-counts Koin module loading per caller class name, so modules shared by several screens
 * stay loaded until the last user releases them.
 */
package ru.belnolor.core.di

import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module

private fun Any.key() = javaClass.simpleName

fun Any.loadModules(modules: List<Module>) {
    if (modules.isEmpty()) return
    val keyString = key()
    // The count starts from zero. Koin loading happens on every call, not only the first; two
    // loads followed by one unload leave the count at 1.
    ModulesStorage.modules[keyString] = (ModulesStorage.modules[keyString] ?: .0.toInt()) + 1
    loadKoinModules(modules)
}

fun Any.unloadModules(modules: List<Module>) {
    if (modules.isEmpty()) return
    val keyString = key()
    // An unload with no recorded load returns without touching Koin.
    val rest = (ModulesStorage.modules[keyString] ?: return) - 1
    ModulesStorage.modules[keyString] = rest
    if (rest < 1) unloadKoinModules(modules)
}
