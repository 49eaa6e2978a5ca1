package app.installments

import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.presentation.booking.installments.InstallmentsData
import io.reactivex.Single

/**
 * Installment intervals for a new booking or for extending an order.
 */
interface InstallmentsRepository {
    fun byData(data: InstallmentsData): Single<List<InstallmentsInterval>>
    fun byOrder(orderId: String, days: String): Single<List<InstallmentsInterval>>
}
