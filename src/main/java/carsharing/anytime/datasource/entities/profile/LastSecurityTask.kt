package carsharing.anytime.datasource.entities.profile

import java.io.Serializable

import com.google.gson.annotations.SerializedName as c_2

/**
 * Serializable, so every field type must be Serializable too; enums and String are.
 */
data class LastSecurityTask(
    @field:c_2("status")
    val status: LastSecurityTaskStatus,
    @field:c_2("createdAt")
    val createdAt: String
) : Serializable
