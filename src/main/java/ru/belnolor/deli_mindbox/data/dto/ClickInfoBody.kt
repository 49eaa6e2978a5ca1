/*
 * Request body that nests the click keys under a "click" JSON object.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class ClickInfoBody(
    @SerializedName("click")
    val click: ClickInfo
) {
    companion object {
        /**
         * Factory that builds both layers from the two keys.
         */
        fun buildBody(messageUniqueKey: String, buttonUniqueKey: String?): ClickInfoBody {
            return ClickInfoBody(ClickInfo(messageUniqueKey, buttonUniqueKey))
        }
    }
}
