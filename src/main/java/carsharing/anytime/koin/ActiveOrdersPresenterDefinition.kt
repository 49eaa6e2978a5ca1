/*
 * Koin definition function that creates a new ActiveOrdersPresenter on each call; it uses neither
 * the scope nor the definition parameters.
 */
package carsharing.anytime.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import presenter.ActiveOrdersPresenter

object ActiveOrdersPresenterDefinition : (Scope, DefinitionParameters) -> ActiveOrdersPresenter {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ActiveOrdersPresenter {
        return ActiveOrdersPresenter()
    }
}
