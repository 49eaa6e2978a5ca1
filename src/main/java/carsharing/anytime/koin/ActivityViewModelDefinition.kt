/*
 * Koin definition that builds an ActivityViewModel and takes its appInfoApi dependency from the
 * scope.
 */
package carsharing.anytime.koin

import viewmodel.ActivityViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ActivityViewModelDefinition: (Scope, DefinitionParameters) -> ActivityViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ActivityViewModel {
        // scope.get() takes the lookup type from the appInfoApi parameter, so a definition for
        // that type must be loaded.
        return ActivityViewModel(
            appInfoApi = scope.get()
        )
    }
}
