/*
 * Holds a generic JSON reply whose fields are all nullable and mutable, with description
 * defaulting to an empty string in the constructor.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import com.google.gson.annotations.SerializedName

data class BasicResponse(
    @SerializedName("ok")          var ok: Int? = null,
    @SerializedName("description") var description: String? = "",
    @SerializedName("code")        var code: Int? = null,
    @SerializedName("correlationId")
    var correlationId: String? = null
)
