/*
 * Koin definition that builds a TariffRepository from four scope-resolved dependencies and hands
 * it out as an InstallmentsRepository.
 */
package carsharing.anytime.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.installments.InstallmentsRepository
import app.installments.TariffRepository

object TariffRepositoryDefinition : (Scope, DefinitionParameters) -> InstallmentsRepository {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): InstallmentsRepository {
        // Each scope.get() resolves by its parameter's type, so the API, Gson, interval mapper and
        // resource provider all need definitions; callers must ask for InstallmentsRepository.
        return TariffRepository(
            carSharingApi = scope.get(),
            gson = scope.get(),
            installmentsIntervalMapper = scope.get(),
            resourceProvider = scope.get()
        )
    }
}
