/*
 * Identifier kinds with their wire strings; parse lowercases its input, so "Phone" gives PHONE,
 * and anything else gives UNKNOWN.
 */
package com.ixrevan.sns.presentation.screen.authVerification

enum class ValidationIdentifierType(val type: String) {
    EMAIL("email"),
    PHONE("phone"),
    UNKNOWN("unknown");

    companion object {
        fun parse(type: String?) = values()
            .firstOrNull { it.type == type?.lowercase() }
            ?: UNKNOWN
    }
}
