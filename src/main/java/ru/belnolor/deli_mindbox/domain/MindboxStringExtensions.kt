/*
 * Pulls parts out of one semicolon-separated string by segment index, dropping a fixed-length
 * prefix from each segment.
 */
package ru.belnolor.deli_mindbox.domain

private const val DELIMITER = ";"

internal fun String.nameSpace(): String {
    // Keeps only the text before the first dot, and throws if the string has too few segments or
    // too-short ones.
    return split(DELIMITER)[0].substring(14).split(".")[0]
}

internal fun String.sharedAccessKeyName(): String {
    return split(DELIMITER)[1].substring(20)
}

internal fun String.sharedAccessKey(): String {
    return split(DELIMITER)[2].substring(16)
}
