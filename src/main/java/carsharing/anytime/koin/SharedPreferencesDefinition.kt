/*
 * Koin definition returning a private SharedPreferences file opened via Koin's registered Android
 * context.
 */
package carsharing.anytime.koin

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SharedPreferencesDefinition : (Scope, DefinitionParameters) -> SharedPreferences {

    /**
     * Android caches preferences per name, so repeated calls share one instance.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = scope
        .androidContext()
        .getSharedPreferences("anytime_prime_app_preferences", Context.MODE_PRIVATE)

}
