/*
 * Resolves AnalyticEvents from the Koin root scope each time it is invoked, passing the optional
 * qualifier and parameter factory straight through.
 */
package carsharing.anytime.presentation.finish

import android.content.ComponentCallbacks
import carsharing.anytime.analytics.AnalyticEvents
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AnalyticEventsLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AnalyticEvents> {

    override fun invoke(): AnalyticEvents {
        // Koin is reached through the component callbacks, so Koin must already be started before
        // invoke runs.
        val rootScope = callbacks.getKoin().scopeRegistry.rootScope
        return rootScope.get(AnalyticEvents::class, qualifier, parameters)
    }
}
