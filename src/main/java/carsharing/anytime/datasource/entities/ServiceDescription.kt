/*
 * Gson fills one entry's question, answer, status, target and service by their JSON names, and any
 * of them may be null.
 */
package carsharing.anytime.datasource.entities

import com.google.gson.annotations.SerializedName

data class ServiceDescription(
    @SerializedName("question") val question: String?,
    @SerializedName(value = "answer") val answer: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("target") val target: String?,
    @SerializedName("service") val service: String?,
)
