/*
 * Gson shape of one push button, decoded in lists from the payload's "buttons" string.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class PushActionDto(
    @SerializedName("uniqueKey")
    val uniqueKey: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("url")
    val url: String
)
