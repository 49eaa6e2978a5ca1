/*
 * Gson-mapped metadata about the client's capture: the user agent; the camera track's label, id,
 * size, facing mode and frame rate; the creation time and image size; and the face filter and
 * calibration results. Every field is nullable with a null default, so a missing value stays null.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

class ClientMetadata(
    @SerializedName("userAgent")
    val userAgent: String? = null,
    @SerializedName("trackLabel")
    val trackLabel: String? = null,
    @SerializedName("trackDeviceId")
    val trackDeviceId: String? = null,
    @SerializedName("trackWidth")
    val trackWidth: Int? = null,
    @SerializedName("trackHeight")
    val trackHeight: Int? = null,
    @SerializedName("trackFacingMode")
    val trackFacingMode: String? = null,
    @SerializedName("trackFrameRate")
    val trackFrameRate: Double? = null,
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("imageWidth")
    val imageWidth: Int? = null,
    @SerializedName("imageHeight")
    val imageHeight: Int? = null,
    @SerializedName("filter")
    val filter: FaceFilter? = null,
    @SerializedName("calibration")
    val calibration: Calibration? = null
)
