/*
 * Resolves the ProfileViewModel through Koin when invoked. Its KClass comes from
 * Reflection.getOrCreateKotlinClass on the Java class, which gives the same KClass as
 * ProfileViewModel::class. Only the owner supplier decides sharing: an activity-based owner gives
 * one instance across that activity's fragments.
 */
package carsharing.anytime.presentation.delivered.child

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Reflection
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.liveness2.ProfileViewModel

class CarInspectionSharedProfileViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?,
) : Function0<ProfileViewModel> {
    override fun invoke(): ProfileViewModel {
        return fragment.getViewModel(qualifier, state, owner, Reflection.getOrCreateKotlinClass(ProfileViewModel::class.java), parameters)
    }
}
