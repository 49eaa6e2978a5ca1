/*
 * Contract for copying content behind a URI string into a local file.
 */
package ru.belnolor.core.domain

import java.io.File

interface FileManager {
    fun writeFile(uriString: String): File?
}
