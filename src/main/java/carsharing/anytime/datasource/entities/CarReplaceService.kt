/*
 * Describes a car replacement order as a CarService: its status, start time, the old and new cars,
 * a contact phone, the cancellation fine cost and the penalty.
 */
package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.entities.splash.CancellationPenalty
import org.joda.time.DateTime

data class CarReplaceService(val status: ServiceOrderStatus, val startsAt: DateTime,
                             val title: String, val oldCar: Car, val newCar: Car,
                             val phone: String, val cancelFineCost: Cost,
                             val cancellationPenalty: CancellationPenalty): CarService()
