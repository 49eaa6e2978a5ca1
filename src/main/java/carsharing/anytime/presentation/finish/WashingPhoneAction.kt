/*
 * When invoked, places a concierge call to the phone number stored on the washing service.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.datasource.entities.WashingService

internal class WashingPhoneAction(
    private val fragment: ActiveOrderFragment,
    private val washingService: WashingService
) : Function0<Unit> {

    override fun invoke() {
        fragment.callConcierge(phone = washingService.phone)
    }
}
