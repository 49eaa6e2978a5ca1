/*
 * A CarService subtype carrying a list of Mileage entries.
 */
package carsharing.anytime.datasource.entities

data class UnlimitedMileageService(
    val mileages: List<Mileage>
) : CarService()
