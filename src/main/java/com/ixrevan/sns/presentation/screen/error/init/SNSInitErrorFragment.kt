/*
 * Shows the init error screen from its layout and wires only the action button, which hands
 * control to the view model's returnResult. The error comes in through the "arg_error" argument
 * and becomes a Failure in createError.
 */
package com.ixrevan.sns.presentation.screen.error.init

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import base.BaseErrorFragment
import com.ixrevan.sns.core.data.model.Error
import resources.R.id as IdRes
import resources.R.layout as LayoutRes
import result.CompletionResult

internal class SNSInitErrorFragment : BaseErrorFragment<InitErrorViewModel>() {

    override val viewModel by viewModels<InitErrorViewModel> {
        InitErrorViewModelFactory(
            owner = this,
            serviceLocator = serviceLocator(),
            defaultArgs = arguments
        )
    }

    override fun getLayoutId(): Int = LayoutRes.sns_fragment_error_init

    /**
     * An absent or non-Error.Init argument gives a Failure with a null exception.
     */
    override fun createError(): CompletionResult {
        return CompletionResult.Failure(
            (arguments?.getSerializable("arg_error") as? Error.Init)?.exception
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionButton?.setOnClickListener { viewModel.returnResult() }
    }


    /**
     * Looked up on each access, so it is null whenever the fragment has no view.
     */
    private val actionButton: View?
        get() = view?.findViewById(IdRes.actionButton)

    companion object
}
