/*
 * Contract for reading app resources, assets and colors by id, plus copying text to the clipboard,
 * so other code does not depend on Context directly.
 */
package ru.belnolor.core.domain

import java.io.IOException
import java.io.InputStream

interface ResourceManager {

    fun getString(id: Int): String
    /**
     * The format arguments fill placeholders in the string resource.
     */
    fun getString(id: Int, vararg formatArgs: Any): String
    fun getStringArray(id: Int) : Array<String>
    fun getInt(id: Int): Int
    fun getBoolean(id: Int): Boolean
    fun getRaw(id: Int): InputStream
    fun getDimensionPixelSize(id: Int) : Int
    /**
     * The quantity picks the plural form of the resource.
     */
    fun getQuantityString(id: Int, quantity: Int): String
    @Throws(IOException::class)
    fun getAssetByName(assetName: String): InputStream
    fun getColor(id: Int): Int
    fun putToClipboard(label: String, text: String = "")
    /**
     * Turns a hex color string and an opacity value into a color int.
     */
    fun parseColor(colorHex: String, opacity: Float): Int
}
