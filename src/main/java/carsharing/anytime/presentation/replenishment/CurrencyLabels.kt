/*
 * Returns one unit label for amounts above 999 (such as 1000) and another for 999 or less.
 */
package carsharing.anytime.presentation.replenishment

fun currencyUnit(amount: Int): String {
    return if (amount > 999) "ТЫС/РУБ" else "РУБ"
}
