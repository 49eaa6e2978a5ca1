/*
 * Plain data holder pairing a day count with two text titles.
 */
package carsharing.anytime.datasource.entities.installments

data class InstallmentsInterval(
    val daysInterval: Int,
    val title: String,
    val priceTitle: String
)
