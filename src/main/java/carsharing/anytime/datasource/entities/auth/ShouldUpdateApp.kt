/*
 * Gson model wrapping nullable app-update data under the shouldUserUpdateApp key, reusing
 * UserData's AppUpdate type.
 */
package carsharing.anytime.datasource.entities.auth

import carsharing.anytime.datasource.entities.profile.UserData

import com.google.gson.annotations.SerializedName

data class ShouldUpdateApp(

    @SerializedName("shouldUserUpdateApp")
    val shouldUserUpdateApp: UserData.AppUpdate?
)
