/*
 * Generic envelope pairing a status string with a payload of any type, nullable included.
 */
package carsharing.anytime.datasource.response

data class BaseResponse<T: Any?> (
        val status: String,
        val data: T
)
