package dto

/**
 * Unlike the chat DTOs, email is declared non-nullable.
 */
data class EmailDto(
    @field:l8.c_2("email")
    val email: String
)
