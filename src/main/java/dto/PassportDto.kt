package dto

/**
 * Unlike MessageDataDto, url here is declared non-nullable.
 */
data class PassportDto(
    @field:l8.c_2("url")
    val url: String
)
