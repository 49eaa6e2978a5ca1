/*
 * Holds a list of routes that defaults to empty when no argument is given.
 */
package carsharing.anytime.datasource.entities

data class RouteResponse(
    val routes: List<RouteElement> = emptyList()
)
