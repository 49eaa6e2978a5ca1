package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import app.repository.CarServiceApi
import app.repository.OrderApi
import app.repository.ProfileApi

import carsharing.anytime.presentation.booking.payment.PaymentViewModel

import com.google.gson.Gson

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentViewModelDefinition : Function2<Scope, DefinitionParameters, PaymentViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): PaymentViewModel {
        // Resolves five unqualified bindings, including the shared Gson; because the arguments are
        // named, their order here does not have to follow the constructor's.
        return PaymentViewModel(
                api = p1.get(OrderApi::class, null, null),
                userRepository = p1.get(ProfileApi::class, null, null),
                resources = p1.get(ResourceProvider::class, null, null),
                bookingRepository = p1.get(CarServiceApi::class, null, null),
                gson = p1.get(Gson::class, null, null)
        )
    }
}
