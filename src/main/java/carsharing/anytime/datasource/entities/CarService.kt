/*
 * Serializable open base that carServiceAdapterFactory resolves into concrete service classes.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

open class CarService : Serializable
