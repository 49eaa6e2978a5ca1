/*
 * Gson-mapped liveness message envelope. Only type has no default and must be passed, while the
 * session start, fragment, client error and payload sections all default to null.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

open class LivenessResponse(
    @SerializedName("type")
    val type:String?,
    @SerializedName("startLivenessSession")
    val startLivenessSession: StartLivenessSession? = null,
    @SerializedName("livenessFragment")
    val livenessFragment:LivenessFragment? = null,
    @SerializedName("livenessClientError")
    val livenessClientError:ClientError? = null,
    @SerializedName("payload")
    val payload: SessionPayload? = null
)
