package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Field names match the button objects in the push "buttons" JSON, which MindboxMessageParser
 * reads into this class.
 */
data class PushActionDto(
    @c_2("uniqueKey")
    val uniqueKey: String,
    @c_2("text")
    val text: String,
    @c_2("url")
    val url: String
)
