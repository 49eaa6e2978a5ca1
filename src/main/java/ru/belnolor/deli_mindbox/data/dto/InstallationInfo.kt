/*
 * Gson-serialised device record, with installationId serialised under the JSON key "id".
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class InstallationInfo(
    @SerializedName("id")
    val installationId: String,
    @SerializedName("vendor")
    val vendor: String,
    @SerializedName("model")
    val model: String
)
