/*
 * Wraps a list of manufacturers as one response object.
 */
package carsharing.anytime.datasource.entities

data class ManufacturersResponse(
    val manufacturers: List<Manufacturer>
)
