/*
 * Pairs a rule type string with a URL string.
 */
package carsharing.anytime.datasource.entities

data class Rule(
    val type:String,
    val url: String
)
