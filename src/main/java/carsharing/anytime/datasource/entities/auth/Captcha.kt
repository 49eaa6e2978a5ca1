/*
 * Serializable captcha holding an optional image string that defaults to null.
 */
package carsharing.anytime.datasource.entities.auth

import java.io.Serializable

import com.google.gson.annotations.SerializedName

data class Captcha(
    @SerializedName("image")
    val image: String? = null,
) : Serializable
