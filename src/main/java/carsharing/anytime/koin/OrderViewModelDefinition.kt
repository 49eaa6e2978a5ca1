/*
 * Koin definition building an OrderViewModel from the Android application, ten scope-resolved
 * dependencies and one dependency resolved with the calling activity as its parameter.
 */
package carsharing.anytime.koin

import androidx.fragment.app.FragmentActivity
import app.interactor.OrderViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object OrderViewModelDefinition : (Scope, DefinitionParameters) -> OrderViewModel {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): OrderViewModel {
        // The caller must pass a FragmentActivity as the first definition parameter; elementAt
        // fails when it is missing or of another type.
        val activity: FragmentActivity = parameters.elementAt(0, FragmentActivity::class)
        return OrderViewModel(
            scope.androidApplication(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            // the verifier is resolved for the calling activity
            scope.get(parameters = { parametersOf(activity) })
        )
    }

}
