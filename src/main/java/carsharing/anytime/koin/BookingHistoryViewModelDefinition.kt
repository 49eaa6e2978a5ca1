/*
 * Koin definition for viewmodel.BookingHistoryViewModel, imported under the alias
 * CurrentOrdersRepository. The alias therefore names the view model type, not a repository class.
 */
package carsharing.anytime.koin

import app.repository.CurrentOrdersApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import viewmodel.BookingHistoryViewModel as CurrentOrdersRepository

internal object BookingHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, CurrentOrdersRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CurrentOrdersRepository {
        // Wraps the unqualified CurrentOrdersApi binding; each invocation returns a new
        // repository.
        return CurrentOrdersRepository(
                api = scope.get(CurrentOrdersApi::class, null, null)
        )
    }
}
