/*
 * Outer wrapper whose data field holds the formula, two levels deep.
 */
package carsharing.anytime.datasource.entities

data class BonusesResponse(
    val data: BonusMultiplierResponse
)
