/*
 * Implements the installments mapping by copying each payment step interval's days interval, price
 * title and title into a new InstallmentsInterval.
 */
package app.installments

import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.datasource.response.installments.InstallmentsIntervalsResponse

class InstallmentsIntervalMapperImpl : InstallmentsIntervalMapper {
    override fun mapIntervals(response: InstallmentsIntervalsResponse): List<InstallmentsInterval> {
        // The order of paymentStepIntervals is kept, an empty list gives an empty result, and no
        // field is checked or changed on the way.
        return response.paymentStepIntervals.map { interval ->
            InstallmentsInterval(
                daysInterval = interval.daysInterval,
                priceTitle = interval.priceTitle,
                title = interval.title
            )
        }
    }
}
