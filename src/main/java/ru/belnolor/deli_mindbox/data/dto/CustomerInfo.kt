/*
 * Gson-serialised customer identity: an ID map under "ids" plus a time zone.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class CustomerInfo(
    @SerializedName("ids")
    val userIds: Map<String, String>,
    @SerializedName("timeZone")
    val timeZone: String
)
