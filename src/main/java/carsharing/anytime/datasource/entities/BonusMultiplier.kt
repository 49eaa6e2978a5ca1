/*
 * One formula entry that pairs a gte/lte bound pair with a multiplier.
 */
package carsharing.anytime.datasource.entities

data class BonusMultiplier(
    val gte: Int,
    val lte: Int,
    val multiplier: Double
)
