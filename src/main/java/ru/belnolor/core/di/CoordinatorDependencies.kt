/*
 * Registers a coordinator's two roles in a Koin module under one qualifier, so navigation code can
 * ask for either the PathDispatcher or the Coordinator view of the same type parameter.
 */
package ru.belnolor.core.di

import org.koin.core.definition.BeanDefinition
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier

import ru.belnolor.core.navigation.Coordinator
import ru.belnolor.core.navigation.CoordinatorImpl
import ru.belnolor.core.navigation.PathDispatcher

object CoordinatorDependencies {

    fun <T : Any> inject(
        module: Module,
        qualifier: Qualifier
    ): BeanDefinition<Coordinator<T>> {
        // Both singletons only look up CoordinatorImpl<T> with the same qualifier, so that
        // implementation must already be defined in the container or resolution fails; run returns
        // the last single call, which is the Coordinator definition.
        val definition = module.run {
            single<PathDispatcher<T>>(qualifier) { get<CoordinatorImpl<T>>(qualifier) }
            single<Coordinator<T>>(qualifier) { get<CoordinatorImpl<T>>(qualifier) }
        }
        return definition
    }
}
