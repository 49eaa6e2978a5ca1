/*
 * When invoked, places a concierge call to the phone number stored on the car replacement service.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.datasource.entities.CarReplaceService

internal class CarReplacePhoneAction(
    private val fragment: ActiveOrderFragment,
    private val carReplaceService: CarReplaceService
) : Function0<Unit> {

    override fun invoke() {
        fragment.callConcierge(phone = carReplaceService.phone)
    }
}
