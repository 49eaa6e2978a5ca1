/*
 * A Serializable start and end pair, both kept as unparsed strings.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class Schedule (
    val start: String,
    val end: String
    ):Serializable
