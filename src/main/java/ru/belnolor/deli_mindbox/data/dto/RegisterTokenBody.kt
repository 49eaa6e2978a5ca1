/*
 * Gson token-registration body: the firebaseToken property is serialized as "pushChannel", and
 * platform defaults to "gcm".
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

internal data class RegisterTokenBody(
    @SerializedName("installationId")
    val installationId: String,
    @SerializedName("platform")
    val platform: String = "gcm",
    @SerializedName("pushChannel")
    val firebaseToken: String
)
