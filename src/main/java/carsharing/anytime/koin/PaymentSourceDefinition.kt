/*
 * Koin definition that creates a PaymentStore with no dependencies and hands it out as a
 * PaymentSource.
 */
package carsharing.anytime.koin

import app.installments.PaymentSource
import app.installments.PaymentStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PaymentSourceDefinition : (Scope, DefinitionParameters) -> PaymentSource {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PaymentSource {
        // Callers must ask for PaymentSource; the scope and parameters are not used.
        return PaymentStore()
    }
}
