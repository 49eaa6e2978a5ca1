/*
 * Koin definition that builds a CodeViewModel and takes both its repository and its context from
 * the scope.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.auth.CodeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CodeViewModelDefinition: (Scope, DefinitionParameters) -> CodeViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CodeViewModel {
        // context here is a plain scope.get() lookup by type, not androidContext(), so that type
        // must be declared itself.
        return CodeViewModel(
            repository = scope.get(),
            context = scope.get()
        )
    }
}
