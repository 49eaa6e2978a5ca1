/*
 * Describes a version's what's-new content as serializable slides, each with a title, a
 * description and an optional image.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class WhatsNew(val version: String, val slides: List<WhatsNewSlide>) : Serializable {

    data class WhatsNewSlide(val title: String, val description: String, val image: Image?) :
        Serializable

    data class Image(val url: String, val type: String) : Serializable
}
