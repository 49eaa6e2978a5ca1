/*
 * Keeps the per-class-name load counts that loadModules and unloadModules read and update.
 */
package ru.belnolor.core.di

internal object ModulesStorage {

    val modules = HashMap<String, Int>()
}
