package carsharing.anytime.koin

import app.repository.CurrentOrdersApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import viewmodel.BookingHistoryViewModel as CurrentOrdersRepository

internal object BookingHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, CurrentOrdersRepository> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): CurrentOrdersRepository {
        // Wraps the unqualified CurrentOrdersApi binding; each invocation returns a new
        // repository.
        return CurrentOrdersRepository(
                api = p1.get(CurrentOrdersApi::class, null, null)
        )
    }
}
