/*
 * Opens bundled assets through ResourceManager and can parse a whole asset as JSON into a
 * requested type.
 */
package ru.belnolor.core.domain

import com.google.gson.Gson

import java.io.IOException

class AssetReader(
    private val resourceManager: ResourceManager,
    val gson: Gson
) {

    @Throws(IOException::class)
    fun read(assetName: String) = resourceManager.getAssetByName(assetName)

    @Throws(IOException::class)
    inline fun <reified T> readJson(assetName: String): T =
        read(assetName)
            .bufferedReader()
            .use { it.readText() }
            .run { gson.fromJson(this, T::class.java) }
}
