// Stand-in for Google Places SDK's entry point (com.google.android.libraries.places), whose only
// version served here (6.x) does not resolve (shared/DEPENDENCIES.md section 4). Only the members
// the app calls: initialize keeps the key, createClient gives a client over a small address list.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {

    private var apiKey: String? = null

    @JvmStatic
    fun initialize(context: Context, key: String) {
        apiKey = key
    }

    @JvmStatic
    fun createClient(context: Context?): PlacesClient {
        check(apiKey != null) { "Places must be initialized first" }
        return PlacesClient()
    }
}
