/*
 * Holds one car's identity, plate, model, location and telematics as a Serializable value. Unlike
 * the other fields, Coordinate's latitude and longitude can be changed.
 */
package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.entities.splash.Telematic
import java.io.Serializable

data class Car(val _id: String, val createdAt: String, val licensePlate: String,
               val manufacturer: Model, val magnetic: Int,
               val coordinate: Coordinate, val telematics: Telematic): Serializable{
    data class Coordinate(var latitude: Double, var longitude: Double): Serializable

}
