/*
 * Groups a list of Model entries under a named, Serializable category.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class CarModelCategory(val _id: String, val name: String,
                            val manufacturers: List<Model>): Serializable
