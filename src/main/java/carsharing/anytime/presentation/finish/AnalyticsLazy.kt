/*
 * Resolves Analytics from the Koin root scope on every invoke, forwarding the optional qualifier
 * and parameter factory unchanged.
 */
package carsharing.anytime.presentation.finish

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.belnolor.analytics.Analytics

class AnalyticsLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Analytics> {

    override fun invoke(): Analytics {
        // The lookup goes through the callbacks' Koin instance, so Koin must be started before
        // this is called.
        val rootScope = callbacks.getKoin().scopeRegistry.rootScope
        return rootScope.get(Analytics::class, qualifier, parameters)
    }
}
