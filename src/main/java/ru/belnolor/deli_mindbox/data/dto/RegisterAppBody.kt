package ru.belnolor.deli_mindbox.data.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Serialized keys differ from property names: installationInfo goes out as
 * "mobileApplicationInstallation".
 */
internal data class RegisterAppBody(
    @c_2("mobileApplicationInstallation")
    val installationInfo: InstallationInfo,
    @c_2("customer")
    val customer: CustomerInfo
)
