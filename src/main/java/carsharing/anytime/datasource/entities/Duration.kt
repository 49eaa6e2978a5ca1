/*
 * Numeric duration value; the display text may be omitted, as in Distance.
 */
package carsharing.anytime.datasource.entities

data class Duration(val text: String = "",
                    val value: Int)
