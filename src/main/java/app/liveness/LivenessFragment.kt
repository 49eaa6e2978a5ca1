/*
 * Gson-mapped fragment wrapper carrying a single nullable payload string.
 */
package app.liveness

import com.google.gson.annotations.SerializedName

class LivenessFragment(
    @SerializedName("payload")
    val payload:String? = null
)
