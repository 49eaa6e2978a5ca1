/*
 * One route leg: its list of steps plus distance and duration.
 */
package carsharing.anytime.datasource.entities

data class Leg(
    val steps: List<Step>,
    val distance: Distance,
    val duration: Duration
)
