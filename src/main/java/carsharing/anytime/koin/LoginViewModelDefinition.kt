/*
 * Koin definition that builds a LoginViewModel from a phone repository, a captcha repository and
 * resources, all taken from the scope.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.auth.LoginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginViewModelDefinition:  (Scope, DefinitionParameters) -> LoginViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginViewModel {
        // Each scope.get() resolves by its constructor parameter's type, and if any of those types
        // has no definition, creating the view model fails.
        return LoginViewModel(
            phoneRepository = scope.get(),
            captchaRepository = scope.get(),
            resources = scope.get()
        )
    }
}
