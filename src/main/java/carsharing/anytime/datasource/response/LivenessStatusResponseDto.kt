/*
 * Liveness status from the server, sorted by fixed status strings into failure or waiting.
 */
package carsharing.anytime.datasource.response

import com.google.gson.annotations.SerializedName

data class LivenessStatusResponseDto(
    @SerializedName("status")
    val status: String?
) {
    val isFailure: Boolean
        get() = when (status) {
            // A null status counts as failure, as do "error" and "rejected"; any other value,
            // "waiting" included, does not.
            null,
            STATUS_ERROR,
            STATUS_REJECTED,
                -> true

            else -> false
        }

    val isWaiting: Boolean
        get() = status == STATUS_WAITING

    private companion object {
        const val STATUS_REJECTED = "rejected"
        const val STATUS_WAITING = "waiting"
        const val STATUS_ERROR = "error"
    }
}
