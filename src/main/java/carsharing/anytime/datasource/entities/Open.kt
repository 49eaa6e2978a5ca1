/*
 * Carries a single integer status and does not implement Serializable.
 */
package carsharing.anytime.datasource.entities

data class Open(
    val status: Int
)
