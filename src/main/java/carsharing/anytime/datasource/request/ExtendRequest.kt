/*
 * Holds the day count as a string and an optional paymentStepDaysInterval that stays null unless
 * given.
 */
package carsharing.anytime.datasource.request

data class ExtendRequest(
    val days: String,
    val paymentStepDaysInterval: Int? = null,
)
