/*
 * Groups one order's data in a Serializable data class: ids, consumer, car, schedule, drop-off
 * location, costs, attachments, timestamps and optional extras. Fields defaulting to null may be
 * left out when constructing it; all others must be passed. One derived property reads
 * carAcceptance to say whether acceptance is still pending.
 */
package carsharing.anytime.datasource.entities.splash

import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.CarService
import carsharing.anytime.datasource.entities.Consumer
import carsharing.anytime.datasource.entities.Cost
import carsharing.anytime.datasource.entities.ParkingState
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.Schedule
import carsharing.anytime.datasource.request.OrderRequest
import java.io.Serializable

/**
 * Java serialization of an instance throws NotSerializableException if any non-null field holds an
 * object whose class is not Serializable.
 */
data class CurrentOrderData(
        val _id: String,
        val consumer: Consumer,
        val slaUrl: String,
        val osagoUrl: String?,
        val transferAcceptanceUrl: String?,
        val status: STATUS_ANY,
        val car: Car,
        val schedule: Schedule,
        val dropOffLocation: OrderRequest.DropOffLocation,
        val deliveryPrice: Cost,
        val cost: Cost,
        val isDefault: Boolean,
        val attachments: List<Attachment>,
        val mileage: Int?,
        val selfieRequest: SelfieRequest? = null,
        val createdAt: String,
        val updatedAt: String,
        val actualStart: String?,
        val actualEnd: String?,
        val services: List<CarService>? = null,
        val parkingState: ParkingState? = null,
        val brightbox: BrightBox? = null,
        val carAcceptance: CarAcceptance?,
        val replacedOrder: String?,
        val cancellationPenalty: CancellationPenalty,
        val packageTemplate: String,
        val isInRentByOtherUser: Boolean,
        val isOrderOwner: Boolean
        ) : Serializable {
        /**
         * Declared in the body, so equals, hashCode, toString and copy leave it out. It is
         * recomputed on each read: null or ACCEPTED gives false.
         */
        val isCarAcceptNeeded: Boolean
                get() = carAcceptance == CarAcceptance.NEED_TO_ACCEPT
}
