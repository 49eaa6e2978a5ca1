/*
 * A manufacturer with its id, full name and list of cars.
 */
package carsharing.anytime.datasource.entities

data class Manufacturer(
    val _id: String,
    val fullName: String,
    val cars: List<Car>
)
