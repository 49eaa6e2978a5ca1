/*
 * Reads a whole asset file into a string and closes the stream even if reading fails.
 */
package ru.belnolor.util.android.extensions

import android.content.res.AssetManager

fun AssetManager.readAssetsFile(fileName: String): String =
    open(fileName).bufferedReader().use { it.readText() }
