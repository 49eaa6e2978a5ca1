/*
 * Serializable holder for a single nullable string field, vkey.
 */
package carsharing.anytime.datasource.entities.splash

import java.io.Serializable

data class BrightBox(

    val vkey: String?

) : Serializable
