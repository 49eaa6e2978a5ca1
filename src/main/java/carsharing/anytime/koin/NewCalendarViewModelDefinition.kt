/*
 * Koin definition producing a NewCalendarViewModel; its two constructor arguments are resolved
 * from the scope by type, and definition parameters are unused.
 */
package carsharing.anytime.koin

import carsharing.anytime.presentation.booking.newcalendar.NewCalendarViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewCalendarViewModelDefinition : (Scope, DefinitionParameters) -> NewCalendarViewModel {

    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): NewCalendarViewModel {
        return NewCalendarViewModel(scope.get(), scope.get())
    }

}
