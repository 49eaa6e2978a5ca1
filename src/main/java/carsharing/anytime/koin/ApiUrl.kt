package carsharing.anytime.koin

import java.net.URI

/**
 * The base URL a Retrofit definition uses: the URL the code names, with its scheme, host and port
 * replaced by the system property "anytime.api.url" when that is set (a backend on this machine).
 */
fun apiUrl(codeUrl: String): String =
    System.getProperty("anytime.api.url")?.let { it.trimEnd('/') + URI(codeUrl).path.ifEmpty { "/" } } ?: codeUrl

/**
 * The client of a Retrofit definition whose calls also name absolute URLs (the notification hub's
 * installations, the Directions route): with "anytime.api.url" set, every request goes to that
 * backend, path and query kept.
 */
fun apiUrlClient(client: okhttp3.OkHttpClient): okhttp3.OkHttpClient =
    System.getProperty("anytime.api.url")?.let { URI(it) }?.let { backend ->
        client.newBuilder().addInterceptor { chain ->
            val port = if (backend.port != -1) backend.port else okhttp3.HttpUrl.defaultPort(backend.scheme)
            val url = chain.request().url.newBuilder().scheme(backend.scheme).host(backend.host).port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    } ?: client
