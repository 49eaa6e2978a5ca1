/*
 * Gson-mapped face check result: a status string plus an optional FaceMesh.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

class FaceFilter(
    @SerializedName("faceStatus")
    val faceStatus:String? = null,
    @SerializedName("faceMesh")
    val faceMesh:FaceMesh? = null
)
