package carsharing.anytime.koin

import androidx.lifecycle.LifecycleOwner
import carsharing.anytime.map.GoogleMapsHelper
import carsharing.anytime.map.MapController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MapControllerDefinition : (Scope, DefinitionParameters) -> MapController {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MapController {
        // The caller must pass an LifecycleOwner as the first definition parameter; GoogleMapsHelper receives
        // it.
        return GoogleMapsHelper(lifecycleOwner = parameters.elementAt(0, LifecycleOwner::class))
    }
}
