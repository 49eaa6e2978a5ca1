/*
 * A single route, made of a list of legs.
 */
package carsharing.anytime.datasource.entities

data class RouteElement(
    val legs: List<Leg>
)
