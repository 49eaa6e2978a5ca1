package carsharing.anytime.presentation.finish

/**
 * When invoked, has the fragment's rent view model reload user data.
 */
internal class ExtendRentAreaSentDialogAction(private val fragment: ActiveOrderFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.rentViewModel.loadUserData()
    }
}
