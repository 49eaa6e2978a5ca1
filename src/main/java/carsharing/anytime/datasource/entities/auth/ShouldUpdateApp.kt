package carsharing.anytime.datasource.entities.auth

import carsharing.anytime.datasource.entities.profile.UserData

import com.google.gson.annotations.SerializedName as c_2

/**
 * Nullable, so callers must handle a response with no update entry.
 */
data class ShouldUpdateApp(

    @c_2("shouldUserUpdateApp")
    val shouldUserUpdateApp: UserData.AppUpdate?
)
