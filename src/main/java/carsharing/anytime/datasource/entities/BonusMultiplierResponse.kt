/*
 * Wraps the list of BonusMultiplier entries that make up the formula.
 */
package carsharing.anytime.datasource.entities

data class BonusMultiplierResponse(
    val formula: List<BonusMultiplier>
)
