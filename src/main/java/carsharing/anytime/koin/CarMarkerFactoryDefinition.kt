/*
 * Koin definition that builds a CarMarkerFactory on the Android context registered with Koin and
 * ignores the definition parameters.
 */
package carsharing.anytime.koin

import carsharing.anytime.map.CarMarkerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CarMarkerFactoryDefinition: (Scope, DefinitionParameters) -> CarMarkerFactory {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CarMarkerFactory {
        // androidContext() works only if Koin was started with an Android context, so this must
        // not be resolved before that happens.
        return CarMarkerFactory(
            context = scope.androidContext()
        )
    }

}
