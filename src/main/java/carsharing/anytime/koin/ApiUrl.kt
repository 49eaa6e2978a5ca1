package carsharing.anytime.koin

import java.net.URI

/**
 * The base URL a Retrofit definition uses: the URL the code names, with its scheme, host and port
 * replaced by the system property "anytime.api.url" when that is set (a backend on this machine).
 */
fun apiUrl(codeUrl: String): String =
    System.getProperty("anytime.api.url")?.let { it.trimEnd('/') + URI(codeUrl).path.ifEmpty { "/" } } ?: codeUrl
