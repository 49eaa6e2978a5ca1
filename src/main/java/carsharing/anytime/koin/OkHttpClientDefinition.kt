/*
 * Koin definition that supplies an OkHttpClient from a factory function in this package, ignoring
 * scope and parameters.
 */
package carsharing.anytime.koin

import okhttp3.OkHttpClient
import carsharing.anytime.koin.createLoggingOkHttpClient as createPlainOkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OkHttpClientDefinition : (Scope, DefinitionParameters) -> OkHttpClient {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): OkHttpClient {
        // Through the import alias above, this call goes to createLoggingOkHttpClient.
        return createPlainOkHttpClient()
    }
}
