/*
 * Registers the data layer in Koin: an RxJava-capable Retrofit API client and the repository built
 * on it.
 */
package ru.belnolor.deli_webview.di.dependencies

import org.koin.core.module.Module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import ru.belnolor.deli_webview.data.DeliWebViewApi
import ru.belnolor.deli_webview.data.PdfRepositoryImpl
import ru.belnolor.deli_webview.domain.PdfRepository

internal object DataDependencies {
    fun inject(module: Module) = module.run {
        // As a factory, each injection builds a fresh Retrofit instance; the RxJava 2 adapter lets
        // the API return Single.
        factory<DeliWebViewApi> { Retrofit.Builder()
            .baseUrl("https://8.8.8.8/") // required by Retrofit; downloadFile takes a full URL
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .build()
            .create(DeliWebViewApi::class.java)
        }

        // get() resolves the API factory above, so each repository gets its own client.
        factory<PdfRepository> { PdfRepositoryImpl(get()) }
    }
}
