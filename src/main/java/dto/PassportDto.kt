/*
 * Gson model carrying a single url under the key url.
 */
package dto

import com.google.gson.annotations.SerializedName

data class PassportDto(
    @field:SerializedName("url")
    val url: String
)
