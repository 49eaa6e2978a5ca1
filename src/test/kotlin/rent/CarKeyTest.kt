package rent

import analytics.GooglePlayServicesOnDevice
import app.repository.CurrentOrdersApi
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.key.CarControlViewModel
import carsharing.anytime.presentation.key.KeyViewState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The digital key opens and closes the rented car (job 51). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GooglePlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class CarKeyTest {
    private val backend = RentBackend()
    private val koin = GlobalContext.get()

    private fun currentOrder(): CurrentOrderData =
        koin.get<CurrentOrdersApi>().fetchCurrentOrders().blockingGet().body()!!.data!!.first { it._id == backend.orderId }

    @Test
    fun `the key opens the car, then closes it, and the order's lock state follows`() {
        val key = CarControlViewModel(koin.get(), koin.get())
        val order = currentOrder()
        key.bindOrder(order)

        key.openCar()
        backend.until { key.viewState.value == KeyViewState.FinishOpen }
        assertTrue(order.car.telematics.lockOpen)
        assertTrue(currentOrder().car.telematics.lockOpen)

        key.closeCar()
        backend.until { key.viewState.value == KeyViewState.FinishClose }
        assertFalse(order.car.telematics.lockOpen)
        assertFalse(currentOrder().car.telematics.lockOpen)
    }
}
