/*
 * Koin definition supplying ResourceProvider as a ContextClientInfoProvider wrapping Koin's
 * registered Android context.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManagerImpl as ContextClientInfoProvider
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ResourceProviderDefinition : (Scope, DefinitionParameters) -> ResourceProvider {

    /**
     * androidContext must have been set when Koin started, or this call fails.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = ContextClientInfoProvider(
        scope.androidContext()
    )

}
