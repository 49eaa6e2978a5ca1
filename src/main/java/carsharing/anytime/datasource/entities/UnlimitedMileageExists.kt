/*
 * Pairs an exists flag with an integer total.
 */
package carsharing.anytime.datasource.entities

data class UnlimitedMileageExists(
    val exists: Boolean,
    val total: Int
)
