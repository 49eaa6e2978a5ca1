/*
 * Builds a PaymentViewModel from five unqualified scope lookups and ignores the definition
 * parameters.
 */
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
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PaymentViewModel {
        // api takes the OrderApi binding and bookingRepository the CarServiceApi one; if any of
        // the five types is unbound, get throws and creation fails.
        return PaymentViewModel(
                api = scope.get(OrderApi::class, null, null),
                userRepository = scope.get(ProfileApi::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                bookingRepository = scope.get(CarServiceApi::class, null, null),
                gson = scope.get(Gson::class, null, null)
        )
    }
}
