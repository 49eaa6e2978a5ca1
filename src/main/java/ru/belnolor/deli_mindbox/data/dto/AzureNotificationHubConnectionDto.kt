/*
 * Hub connection details parsed by Gson. Every field is nullable, so absent keys leave null.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

data class AzureNotificationHubConnectionDto(
    @SerializedName("installationId")
    val installationId: String? = null,
    @SerializedName("hubName")
    val hubName: String? = null,
    @SerializedName("connectionString")
    val connectionString: String? = null
)
