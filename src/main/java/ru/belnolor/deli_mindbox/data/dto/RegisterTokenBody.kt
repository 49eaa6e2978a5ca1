package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * firebaseToken is sent under "pushChannel", and platform is "gcm" unless a caller overrides it.
 */
internal data class RegisterTokenBody(
    @c_2("installationId")
    val installationId: String,
    @c_2("platform")
    val platform: String = "gcm",
    @c_2("pushChannel")
    val firebaseToken: String
)
