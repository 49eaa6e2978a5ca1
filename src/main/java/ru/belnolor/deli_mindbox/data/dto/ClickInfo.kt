/*
 * Click payload; messageUniqueKey is required, while buttonUniqueKey may be null.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class ClickInfo(
    @SerializedName("messageUniqueKey")
    val messageUniqueKey: String,
    @SerializedName("buttonUniqueKey")
    val buttonUniqueKey: String?
)
