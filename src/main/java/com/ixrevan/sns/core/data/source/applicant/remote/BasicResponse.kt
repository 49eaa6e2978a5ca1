package com.ixrevan.sns.core.data.source.applicant.remote

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so an instance can be built with no arguments. Description starts as
 * an empty string, the rest as null.
 */
data class BasicResponse(
    @c_2("ok")          var ok: Int? = null,
    @c_2("description") var description: String? = "",
    @c_2("code")        var code: Int? = null,
    @c_2("correlationId")
    var correlationId: String? = null
)
