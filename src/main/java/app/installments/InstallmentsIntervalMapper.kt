/*
 * Declares how an installments intervals response is turned into a list of InstallmentsInterval
 * entities for the app.
 */
package app.installments

import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.datasource.response.installments.InstallmentsIntervalsResponse

interface InstallmentsIntervalMapper {
    fun mapIntervals(response: InstallmentsIntervalsResponse): List<InstallmentsInterval>
}
