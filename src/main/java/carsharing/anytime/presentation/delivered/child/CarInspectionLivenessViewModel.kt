/*
 * Resolves the LivenessViewModel through Koin on each invoke, passing the qualifier, state and
 * parameters as given. Which ViewModelStore holds it depends on the owner supplier, such as the
 * fragment-based or activity-based owner classes here.
 */
package carsharing.anytime.presentation.delivered.child

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Reflection
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.liveness2.LivenessViewModel

class CarInspectionLivenessViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?,
) : Function0<LivenessViewModel> {
    override fun invoke(): LivenessViewModel {
        return fragment.getViewModel(qualifier, state, owner, LivenessViewModel::class, parameters)
    }
}
