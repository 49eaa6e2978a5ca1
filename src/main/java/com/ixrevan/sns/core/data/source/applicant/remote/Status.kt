/*
 * Maps server status strings to enum constants, with UNKNOWN as the fallback.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

enum class Status(val value: String) {
    CREATED("created"),
    RETRY("retry"),
    VERIFIED("verified"),
    REJECTED("rejected"),
    UNKNOWN("unknown");


    companion object {
        /**
         * Matching ignores case, so "Verified" gives VERIFIED, while null or any unlisted string
         * gives UNKNOWN.
         */
        fun fromValue(value: String?): Status {
            val status = values().firstOrNull { t ->
                return@firstOrNull t.value == value?.lowercase()
            }
            return status ?: UNKNOWN
        }
    }
}
