/*
 * Wraps the stored FragmentActivity with a fresh parametersOf call each time this function is
 * invoked.
 */
package carsharing.anytime.koin

import androidx.fragment.app.FragmentActivity

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

internal class AppModuleDefinition60Parameters(
        private val activity: FragmentActivity,
) : () -> DefinitionParameters {
    override fun invoke(): DefinitionParameters = parametersOf(activity)
}
