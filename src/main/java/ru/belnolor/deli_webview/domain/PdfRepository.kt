/*
 * Declares fetching a PDF from a URL into a File under a given cache directory, delivered as an Rx
 * Single.
 */
package ru.belnolor.deli_webview.domain

import io.reactivex.Single
import java.io.File

interface PdfRepository {

    fun getPdfFile(url: String, cacheDir: String): Single<File>
}
