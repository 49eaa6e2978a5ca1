package app.installments

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.ext.unwrapResponseAsync
import carsharing.anytime.presentation.booking.installments.InstallmentsData
import com.google.gson.Gson
import io.reactivex.Single
import ru.belnolor.core.domain.ResourceManager as ResourceProvider

class TariffRepository(
    private val carSharingApi: CarSharingApi,
    private val gson: Gson,
    private val installmentsIntervalMapper: InstallmentsIntervalMapper,
    private val resourceProvider: ResourceProvider
) : InstallmentsRepository {

    override fun byData(data: InstallmentsData): Single<List<InstallmentsInterval>> =
        carSharingApi.getPaymentIntervals(data.manufacturerId, data.packageTeplateId, data.start, data.end)
            .unwrapResponseAsync(gson, resourceProvider)
            .map(installmentsIntervalMapper::mapIntervals)

    override fun byOrder(orderId: String, days: String): Single<List<InstallmentsInterval>> =
        carSharingApi.getOrderExtendIntervals(orderId, days)
            .unwrapResponseAsync(gson, resourceProvider)
            .map(installmentsIntervalMapper::mapIntervals)
}
