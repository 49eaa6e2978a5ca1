/*
 * Lists record statuses as plain constants, without custom names or a lookup helper.
 */
package carsharing.anytime.presentation.chat.dto

enum class Status {
    NEW,
    ON_CONFIRMATION,
    CONFIRM,
    SKIP,
    RETRY,
    BLOCK,
    UNKNOWN
}
