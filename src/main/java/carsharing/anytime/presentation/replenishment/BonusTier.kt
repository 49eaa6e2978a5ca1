package carsharing.anytime.presentation.replenishment

/**
 * One bonus step of the formula: topping up amount gives bonusValue on top, percent of it.
 */
data class BonusTier(val amount: Int, val bonusValue: Int, val percent: Int) {
    fun bonus() = bonusValue

    fun index() = amount
}
