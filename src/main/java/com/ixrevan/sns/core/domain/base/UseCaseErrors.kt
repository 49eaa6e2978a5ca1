/*
 * Top-level form of the BaseUseCase error handling, with the store passed in. It records a failed
 * SDK state for the known exception types and hands SNSException to the SDK's exception listener,
 * logging through AppLogger.
 */
package com.ixrevan.sns.core.domain.base

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import logging.AppLogger

internal fun handle(store: CommonDataSource, e: java.lang.Exception): java.lang.Exception {
    when (e) {
        is SNSException -> {
            when (e) {
                is SNSException.Api -> {
                    when (e.code) {
                        // Status 401 maps to Unauthorized; every other Api code maps to Unknown.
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
            // A throwing listener is only logged, so the caller still gets e back.
            try {
                SNSMobileSDK.instance.getExceptionListener()?.onException(e)
            } catch (e: java.lang.Exception) {
                AppLogger.error(e)
            }
        }
        is SNSApplicantNotFoundException -> {
            store.updateState(SNSSDKState.Failed.ApplicantNotFound(e))
        }
        is SNSConfigNotFoundException -> {
            store.updateState(SNSSDKState.Failed.InitialLoadingFailed(e))
        }
    }
    // Exceptions of other types change no state and are returned unchanged.
    return e
}
