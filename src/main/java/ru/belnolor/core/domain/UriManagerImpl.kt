/*
 * Parses the text as an Android Uri and returns the key's decoded value, or null.
 */
package ru.belnolor.core.domain

import android.net.Uri

class UriManagerImpl : UriManager {

    override fun getQueryParameter(uriString: String, key: String): String? {
        val uri = Uri.parse(uriString)

        return uri.getQueryParameter(key)
    }
}
