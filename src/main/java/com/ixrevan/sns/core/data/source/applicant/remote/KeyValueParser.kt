/*
 * Gives a pair only when the separator splits the input into exactly two parts, so "a.b.c" gives
 * null.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

fun parseKeyValue(input: String, separator: String): KeyValue? {
    val split = input.split(separator)
    return if (split.size == 2) {
        KeyValue(split[0], split[1])
    } else {
        null
    }
}
