/*
 * Gson model carrying a single email address under the key email.
 */
package dto

import com.google.gson.annotations.SerializedName

data class EmailDto(
    @field:SerializedName("email")
    val email: String
)
