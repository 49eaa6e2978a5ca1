/*
 * Builds one Koin module from the data and presentation definitions; override = true lets these
 * replace earlier definitions of the same type.
 */
package ru.belnolor.deli_webview.di

import org.koin.dsl.module
import ru.belnolor.deli_webview.di.dependencies.DataDependencies
import ru.belnolor.deli_webview.di.dependencies.PresentationDependencies

object DeliWebViewFeatureModule {
    operator fun invoke() = module(override = true) {
        DataDependencies.inject(this)
        PresentationDependencies.inject(this)
    }
}
