package dto

/**
 * url is nullable, so callers must handle a missing link.
 */
data class MessageDataDto(
    @field:l8.c_2("url")
    val url: String?
)
