/*
 * Gson-mapped client error report with an error name and message, plus the labels of the video
 * devices, each held in a nested VideoDevice.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

class ClientError(
    @SerializedName("clientErrorName")
    val clientErrorName: String? = null,
    @SerializedName("clientErrorMessage")
    val clientErrorMessage: String? = null,
    @SerializedName("videoDevices")
    val videoDevices: List<VideoDevice>? = null
){
    class VideoDevice(
        @SerializedName("label")
        val label: String? = null
    )
}
