/*
 * Wraps SNSMobileSDK so a caller can launch a liveness check and get a LivenessResult back through
 * a callback. startCheck builds the SDK on the Activity returned by parent, stores it in snsSdk
 * and launches it, and its action listener turns the SDK's answer string into a Status. endCheck
 * dismisses the stored SDK and clears the field. A check should be ended before the next one
 * starts, because startCheck overwrites snsSdk.
 */
package ru.belnolor.liveness

import android.app.Activity
import com.ixrevan.sns.core.SNSActionResult
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException
import com.ixrevan.sns.core.data.model.SNSSDKState
import java.util.Locale
import ru.belnolor.liveness.LivenessResult.Status.cancelled
import ru.belnolor.liveness.LivenessResult.Status.error
import ru.belnolor.liveness.LivenessResult.Status.rejected
import ru.belnolor.liveness.LivenessResult.Status.success

class DeliLivenessProvider(
    private val parent: () -> Activity,
) {

    private var snsSdk: SNSMobileSDK.SDK? = null

    fun endCheck() {
        snsSdk?.dismiss()
        snsSdk = null
    }

    @Throws(SNSInvalidParametersException::class)
    fun startCheck(
        baseUrl: String,
        accessToken: String,
        preload: Boolean = false,
        onResult: (result: LivenessResult) -> Unit,
        onTokenExpired: () -> String? = { null },
    ) {
        // parent is invoked on each start, so an Activity is fetched per check rather than kept
        // here. With preload set, onTestEnv is applied to the builder before build, and launch
        // runs only if build returns non-null.
        SNSMobileSDK.Builder(parent())
            .withBaseUrl(baseUrl)
            .withAccessToken(
                accessToken,
                object : TokenExpirationHandler {
                    // When the SDK asks for a fresh token, the caller's lambda supplies it; the
                    // default lambda returns null.
                    override fun onTokenExpired(): String? {
                        return onTokenExpired.invoke()
                    }
                },
            )
            .withLocale(Locale.getDefault())
            .withHandlers(
                actionResultListener = { _, handlerState ->
                    if (handlerState is SNSSDKState.ActionCompleted) {
                        val answer = handlerState.answer
                        onResult.invoke(
                            LivenessResult(
                                handlerState.actionId,
                                when (answer) {
                                    // Answers are matched by enum name: "GREEN" gives success,
                                    // "ERROR" gives error, null gives cancelled, and any other
                                    // string, such as "YELLOW" or "RED", gives rejected.
                                    AnswerType.GREEN.name -> success
                                    AnswerType.ERROR.name -> error
                                    else -> if (answer == null) cancelled else rejected
                                },
                            ),
                        )
                    } else {
                        // Any state other than ActionCompleted reports error with a null actionId.
                        onResult.invoke(LivenessResult(status = error))
                    }
                },
                sdkStateListener = { _, _ ->
                    SNSActionResult.Cancel
                },
            ).apply { if (preload) onTestEnv() }
            .build()
            .also { snsSdk = it }
            ?.launch()
    }

    enum class AnswerType { GREEN, YELLOW, RED, ERROR }
}
