package carsharing.anytime.koin

import okhttp3.OkHttpClient as y_2
import carsharing.anytime.koin.createLoggingOkHttpClient as createPlainOkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OkHttpClientDefinition : (Scope, DefinitionParameters) -> y_2 {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): y_2 {
        // Parameters are ignored; the client comes solely from createPlainOkHttpClient.
        return createPlainOkHttpClient()
    }
}
