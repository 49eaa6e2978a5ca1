/*
 * Koin definition that creates an InstallmentsIntervalMapperImpl with no dependencies and hands it
 * out as an InstallmentsIntervalMapper.
 */
package carsharing.anytime.koin

import app.installments.InstallmentsIntervalMapper
import app.installments.InstallmentsIntervalMapperImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object InstallmentsIntervalMapperDefinition : (Scope, DefinitionParameters) -> InstallmentsIntervalMapper {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): InstallmentsIntervalMapper {
        // Callers must ask for InstallmentsIntervalMapper, because a lookup for the Impl type
        // would not match this definition.
        return InstallmentsIntervalMapperImpl()
    }
}
