/*
 * Gson-mapped session details: id and key, the number of required fragments, an answer string, and
 * the allowContinuing and skipCalibration flags, all nullable and defaulting to null.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

class SessionPayload(
    @SerializedName("sessionId")
    val sessionId:String? = null,
    @SerializedName("sessionKey")
    val sessionKey: String? = null,
    @SerializedName("requiredFragments")
    val requiredFragments:Int? = null,
    @SerializedName("answer")
    val answer: String? = null,
    @SerializedName("allowContinuing")
    val allowContinuing: Boolean? = null,
    @SerializedName("skipCalibration")
    val skipCalibration: Boolean? = null
)
