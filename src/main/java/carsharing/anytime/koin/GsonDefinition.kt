/*
 * Koin definition that supplies the Gson instance returned by createGson(), ignoring scope and
 * parameters.
 */
package carsharing.anytime.koin

import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GsonDefinition : (Scope, DefinitionParameters) -> Gson {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Gson {
        return createGson()
    }
}
