/*
 * Gson-mapped task status plus creation time kept as a raw string, serializable through
 * java.io.Serializable.
 */
package carsharing.anytime.datasource.entities.profile

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class LastSecurityTask(
    @field:SerializedName("status")
    val status: LastSecurityTaskStatus,
    @field:SerializedName("createdAt")
    val createdAt: String
) : Serializable
