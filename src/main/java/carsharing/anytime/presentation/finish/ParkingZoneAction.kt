/*
 * Opens the parking-zone screen through the fragment's router with rootContext's context, the
 * current car id and the state's zone; the !! throws without a current order.
 */
package carsharing.anytime.presentation.finish

import carsharing.anytime.datasource.entities.ParkingState

internal class ParkingZoneAction(
    private val fragment: ActiveOrderFragment,
    private val rootContext: ActiveOrderFragment,
    private val parkingState: ParkingState
) : () -> Unit {

    override fun invoke() {

        ActiveOrderFragment.getRouterOf(
            fragment
        ).openParkingZone(
            rootContext.context,
            ActiveOrderFragment.getCurrentOrderOf(fragment)!!.car._id,
            parkingState.zone
        )
    }
}
