/*
 * Registers the screen's view model and its UI mapper in Koin; the view model takes its cache
 * directory from parameters given at injection.
 */
package ru.belnolor.deli_webview.di.dependencies

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import ru.belnolor.core.domain.SchedulersProviderImpl
import ru.belnolor.deli_webview.presentation.DeliWebViewModel
import ru.belnolor.deli_webview.presentation.mapper.DeliWebViewUiDataMapper

internal object PresentationDependencies {
    fun inject(module: Module) = module.run {
        // The caller must pass the cache directory as the first parameter; the repository and
        // mapper resolve from the graph.
        viewModel { params: DefinitionParameters ->
            DeliWebViewModel(
                cacheDir = params.get(),
                pdfRepository = get(),
                dataMapper = get(),
                schedulersProvider = SchedulersProviderImpl()
            )
        }
        // androidApplication() needs the Android context set when Koin starts, or resolving the
        // mapper fails.
        factory { DeliWebViewUiDataMapper(androidApplication()) }
    }
}
