/*
 * Koin definition building a CaptchaViewModel from two dependencies resolved by type from the
 * scope; the passed definition parameters are not used.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.auth.captcha.CaptchaViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CaptchaViewModelDefinition : (Scope, DefinitionParameters) -> CaptchaViewModel {

    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ) = CaptchaViewModel(scope.get(), scope.get())

}
