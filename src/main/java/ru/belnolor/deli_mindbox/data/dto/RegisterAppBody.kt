/*
 * Gson request body that nests installation info under "mobileApplicationInstallation" alongside
 * the customer info.
 */
package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName

internal data class RegisterAppBody(
    @SerializedName("mobileApplicationInstallation")
    val installationInfo: InstallationInfo,
    @SerializedName("customer")
    val customer: CustomerInfo
)
