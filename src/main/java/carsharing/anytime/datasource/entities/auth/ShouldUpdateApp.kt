package carsharing.anytime.datasource.entities.auth

import carsharing.anytime.datasource.entities.profile.UserData

import l8.c_2

/**
 * Nullable, so callers must handle a response with no update entry.
 */
data class ShouldUpdateApp(

    @c_2("shouldUserUpdateApp")
    val shouldUserUpdateApp: UserData.AppUpdate?
)
