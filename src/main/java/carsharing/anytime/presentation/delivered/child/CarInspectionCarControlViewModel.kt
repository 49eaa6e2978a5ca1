/*
 * Resolves the CarControlViewModel through Koin when invoked, passing the qualifier, state
 * supplier, owner supplier and parameters through unchanged. The owner supplier picks the
 * ViewModelStore, so each call returns the same instance while that owner lives.
 */
package carsharing.anytime.presentation.delivered.child

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Reflection
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.liveness2.CarControlViewModel

class CarInspectionCarControlViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?,
) : Function0<CarControlViewModel> {
    override fun invoke(): CarControlViewModel {
        return fragment.getViewModel(qualifier, state, owner, CarControlViewModel::class, parameters)
    }
}
