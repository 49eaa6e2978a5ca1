package carsharing.anytime.presentation.finish

/**
 * When invoked, asks the fragment's order view model to refresh the location.
 */
internal class ExtendRentAreaDescriptionAction(private val fragment: ActiveOrderFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.orderViewModel.refreshLocation()
    }
}
