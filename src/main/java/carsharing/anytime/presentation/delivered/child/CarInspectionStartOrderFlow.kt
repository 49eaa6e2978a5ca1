/*
 * Deferred action that starts the order flow. It throws NullPointerException if the fragment has
 * no current order at invoke time.
 */
package carsharing.anytime.presentation.delivered.child

class CarInspectionStartOrderFlow(
    private val fragment: CarInspectionFragment,
) : Function0<Unit> {
    override fun invoke() {
        CarInspectionFragment.getLivenessViewModel(fragment).startOrderFlow(CarInspectionFragment.getCurrentOrder(fragment)!!)
    }
}
