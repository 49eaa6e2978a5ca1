/*
 * Serializable vehicle state: fuel level as text plus four mutable boolean flags.
 */
package carsharing.anytime.datasource.entities.splash

import java.io.Serializable

data class Telematic(
    val fuelLevel: String,
    var fuelPumpOpen: Boolean,
    var ignitionOn: Boolean,
    var lockOpen: Boolean,
    var doorsOpen: Boolean
) : Serializable
