/*
 * Base for suspend use cases that return an Either of an exception or a result. Callers go through
 * invoke, which runs the subclass's execute. If execute throws, invoke sends the exception through
 * handleError and wraps it as Left. handleError records a failed SDK state in the shared
 * CommonDataSource store. For SNSException it also notifies the SDK's exception listener.
 */
package com.ixrevan.sns.core.domain.base

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.domain.model.Either
import timber.log.Timber

internal abstract class BaseUseCase<in Params, out Type>(val store: CommonDataSource) where Type : Any {

    abstract suspend fun execute(params: Params): Either<Exception, Type>

    /**
     * A Left returned by execute itself is passed back as is; only thrown exceptions reach
     * handleError and change the store state.
     */
    open suspend operator fun invoke(params: Params): Either<Exception, Type> {
        return try {
            execute(params)
        } catch (e: Exception) {
            Either.Left(handleError(e))
        }
    }

    suspend fun handleError(e: java.lang.Exception): java.lang.Exception {
        when (e) {
            is SNSException -> {
                when (e) {
                    is SNSException.Api -> {
                        // A 401 code becomes Unauthorized; any other code, such as 500, becomes
                        // Unknown carrying the exception.
                        when (e.code) {
                            401 -> store.updateState(SNSSDKState.Failed.Unauthorized)
                            else -> store.updateState(SNSSDKState.Failed.Unknown(e))
                        }
                    }
                    is SNSException.Unknown -> {
                        store.updateState(SNSSDKState.Failed.Unknown(e))
                    }
                    is SNSException.Network -> {
                        store.updateState(SNSSDKState.Failed.NetworkError(e))
                    }
                }
                // Errors thrown by the listener are logged and swallowed, so they cannot replace
                // the original exception.
                try {
                    SNSMobileSDK.instance.getExceptionListener()?.onException(e)
                } catch (e: java.lang.Exception) {
                    Timber.e(e)
                }
            }
            is SNSApplicantNotFoundException -> {
                store.updateState(SNSSDKState.Failed.ApplicantNotFound(e))
            }
            is SNSConfigNotFoundException -> {
                store.updateState(SNSSDKState.Failed.InitialLoadingFailed(e))
            }
        }
        // The same exception is returned, also for types not matched above, which leave the state
        // unchanged.
        return e
    }
}
