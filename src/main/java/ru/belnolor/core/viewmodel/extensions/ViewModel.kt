/*
 * Creates Koin view models through lazy delegates and registers each one as an observer of its
 * owner's lifecycle. Every variant calls getViewModel with the reified class, the qualifier and
 * any parameters, and uses one object as both the view model store owner and the saved state
 * owner. The plain variants pass a null state, while the state variants forward the bundle
 * supplier they are given. The View variant picks its owner only when first read, by searching the
 * activity's fragments for the one that holds the view.
 */
package ru.belnolor.core.viewmodel.extensions

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.scope.emptyState
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

import ru.belnolor.core.viewmodel.BaseViewModel
import ru.belnolor.util.android.extensions.getAllFragments

/**
 * The observer goes on the fragment's own lifecycle, not its view lifecycle, so it follows the
 * fragment instance.
 */
inline fun <reified T : BaseViewModel> Fragment.lifecycleViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> DefinitionParameters)? = null
): Lazy<T> {
    // The lazy resolves and registers only once per delegate, so later reads return the same
    // instance without adding another observer.
    return lazy {
        // A null state argument means no saved state bundle is supplied.
        getViewModel<T>(
            qualifier,
            null,
            { ViewModelOwner.from(this, this) },
            T::class,
            parameters
        ).apply(lifecycle::addObserver)
    }
}

/** See [emptyState] */
inline fun <reified T : BaseViewModel> Fragment.stateLifecycleViewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = emptyState(),
    noinline parameters: (() -> DefinitionParameters)? = null
): Lazy<T> {
    // Unlike the plain variant, this forwards the state supplier, which defaults to emptyState.
    return lazy {
        getViewModel<T>(
            qualifier,
            state,
            { ViewModelOwner.from(this, this) },
            T::class,
            parameters
        ).apply(lifecycle::addObserver)
    }
}

inline fun <reified T : BaseViewModel> FragmentActivity.lifecycleViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> DefinitionParameters)? = null
): Lazy<T> {
    return lazy {
        // Here the activity is both owners, so the view model lives in the activity's store.
        getViewModel<T>(
            qualifier,
            null,
            { ViewModelOwner.from(this, this) },
            T::class,
            parameters
        ).apply(lifecycle::addObserver)
    }
}

/** See [emptyState] */
inline fun <reified T : BaseViewModel> FragmentActivity.stateLifecycleViewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = emptyState(),
    noinline parameters: (() -> DefinitionParameters)? = null
): Lazy<T> {
    return lazy {
        getViewModel<T>(
            qualifier,
            state,
            { ViewModelOwner.from(this, this) },
            T::class,
            parameters
        ).apply(lifecycle::addObserver)
    }
}

/** See [emptyState] */
inline fun <reified T : BaseViewModel> View.stateLifecycleViewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = emptyState(),
    noinline parameters: (() -> DefinitionParameters)? = null
): Lazy<T> {
    // The view's context must itself be an AppCompatActivity, or the cast throws. The view must
    // also be attached when the delegate is first read.
    return lazy {
        val activity = context as AppCompatActivity
        // Binds to the last fragment hosting this view, otherwise to the activity
        activity.supportFragmentManager
            .getAllFragments()
            .asReversed()
            .firstOrNull { it.view?.findViewById<View>(id) == this }
            ?.let {
                // For example, if the last fragment in the reversed list has a view whose lookup
                // by this id returns this view, that fragment owns the view model. If no fragment
                // matches, the activity owns it instead.
                it.getViewModel<T>(
                    qualifier,
                    state,
                    { ViewModelOwner.from(it, it) },
                    T::class,
                    parameters
                ).apply(it.lifecycle::addObserver)
            }
            ?: activity.getViewModel<T>(
                qualifier,
                state,
                { ViewModelOwner.from(activity, activity) },
                T::class,
                parameters
            ).apply(activity.lifecycle::addObserver)
    }
}
