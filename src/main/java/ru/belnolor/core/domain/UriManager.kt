/*
 * Reads a single query parameter from a URI given as text.
 */
package ru.belnolor.core.domain

interface UriManager {

    fun getQueryParameter(
        uriString: String,
        key: String
    ): String?
}
