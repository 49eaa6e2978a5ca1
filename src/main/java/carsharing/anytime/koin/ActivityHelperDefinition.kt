/*
 * Koin definition that builds an ActivityHelper around the Android context registered with Koin
 * and ignores the definition parameters.
 */
package carsharing.anytime.koin

import carsharing.anytime.utils.ActivityHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ActivityHelperDefinition: (Scope, DefinitionParameters) -> ActivityHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ActivityHelper {
        // androidContext() works only if Koin was started with an Android context, so this must
        // not be resolved before that happens.
        return ActivityHelper(
            context = scope.androidContext()
        )
    }
}
