/*
 * Builds a LivenessViewModel whose UserVerifier is created for a specific FragmentActivity. The
 * activity arrives as the first definition parameter and is forwarded to the UserVerifier lookup,
 * while the other three dependencies resolve by type alone.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider

import androidx.fragment.app.FragmentActivity

import app.liveness2.LivenessViewModel
import app.repository.AttachmentApi
import app.repository.RentApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

import ru.belnolor.kyc.domain.interactor.UserVerifier

internal object LivenessViewModelDefinition : Function2<Scope, DefinitionParameters, LivenessViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LivenessViewModel {
        // Callers must pass the activity at index 0, as AppModuleDefinition60Parameters does;
        // elementAt throws if no parameter was passed.
        val activity = parameters.elementAt<FragmentActivity>(0, FragmentActivity::class)
        return LivenessViewModel(
                authRepository = scope.get(RentApi::class, null, null),
                orderRepository = scope.get(AttachmentApi::class, null, null),
                resources = scope.get(ResourceProvider::class, null, null),
                // The verifier is built for the activity passed to this definition.
                userVerifier = scope.get(UserVerifier::class, null) { parametersOf(activity) }
        )
    }
}
