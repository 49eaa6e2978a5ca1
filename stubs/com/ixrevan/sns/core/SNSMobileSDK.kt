// Stand-in for the identity-verification SDK's entry object (SNSMobileSDK with its Builder and
// SDK), whose core module is not in the tree. Written from how DeliLivenessProvider and the SNS
// screens call it: the builder takes the base URL, the access token with its expiration handler,
// the locale, the two handlers and the test-environment flag; build() gives the SDK, launch()
// starts the SDK's host activity, dismiss() closes it.
package com.ixrevan.sns.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.SNSInstructionsViewHandler
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import java.util.Locale
import result.CompletionResult

enum class SNSActionResult { Continue, Cancel }

object SNSMobileSDK {

    val instance: SNSMobileSDK get() = this

    internal var sdk: SDK? = null

    /** Loads the drawables the SDK names (intro images, mask frames) from the app's resources. */
    class DrawableProvider {
        fun getDrawable(context: Context, name: String): Drawable? {
            val id = context.resources.getIdentifier(name, "drawable", context.packageName)
            return if (id == 0) null else ContextCompat.getDrawable(context, id)
        }
    }

    /** Told of every SDK exception the use cases meet. */
    fun interface ExceptionListener {
        fun onException(e: Throwable)
    }

    /** Given the form containers the SDK fills, to restyle them. */
    fun interface ViewHandler {
        fun handle(view: android.view.ViewGroup)
    }

    /** Told of each screen view the SDK creates. */
    fun interface ScreenHandler {
        fun onViewCreated(view: View)
    }

    private val drawableProvider = DrawableProvider()

    var iconHandler: SNSIconHandler = SNSIconHandler.Default

    var countryPicker: com.ixrevan.sns.core.data.listener.SNSCountryPicker =
        com.ixrevan.sns.core.data.listener.SNSCountryPicker.Default

    var introConfig: Any? = null

    var eventHandler: com.ixrevan.sns.core.data.listener.SNSEvent.Handler? = null

    fun getDrawableProvider(): DrawableProvider = drawableProvider

    fun getLocale(): Locale = sdk?.serviceLocator?.settings()?.locale ?: Locale.getDefault()

    fun getViewHandler(): ViewHandler? = null

    fun getExceptionListener(): ExceptionListener? = null

    fun getInstructionsViewHandler(): SNSInstructionsViewHandler? = null

    fun getScreenHandler(): ScreenHandler? = null

    class Builder(private val activity: Activity) {
        private var url: String? = null
        private var accessToken: String? = null
        private var tokenExpirationHandler: TokenExpirationHandler? = null
        private var locale: Locale = Locale.getDefault()
        private var onCompleted: ((CompletionResult, SNSSDKState) -> Unit)? = null
        private var onActionResult: ((String, String?) -> SNSActionResult)? = null
        private var testEnv = false

        fun withBaseUrl(url: String) = apply { this.url = url }

        fun withAccessToken(token: String, onTokenExpiration: TokenExpirationHandler) = apply {
            accessToken = token
            tokenExpirationHandler = onTokenExpiration
        }

        fun withLocale(locale: Locale) = apply { this.locale = locale }

        /**
         * actionResultListener gets the completion result and the last state when the SDK closes;
         * sdkStateListener is asked, with the action id and its answer, whether the flow goes on
         * once an action is completed.
         */
        fun withHandlers(
            actionResultListener: ((CompletionResult, SNSSDKState) -> Unit)? = null,
            sdkStateListener: ((String, String?) -> SNSActionResult)? = null,
        ) = apply {
            onCompleted = actionResultListener
            onActionResult = sdkStateListener
        }

        fun onTestEnv() = apply { testEnv = true }

        @Throws(SNSInvalidParametersException::class)
        fun build(): SDK {
            val baseUrl = url?.takeIf { it.isNotBlank() }
                ?: throw SNSInvalidParametersException("The base url is missing")
            val token = accessToken?.takeIf { it.isNotBlank() }
                ?: throw SNSInvalidParametersException("The access token is missing")
            val locator = ServiceLocator(
                activity.applicationContext,
                baseUrl,
                token,
                tokenExpirationHandler,
                ServiceLocator.Settings(flowName = null, locale = locale, isTestEnvironment = testEnv),
            )
            return SDK(activity, locator, onCompleted, onActionResult)
        }
    }

    class SDK internal constructor(
        private val activity: Activity,
        val serviceLocator: ServiceLocator,
        private val onCompleted: ((CompletionResult, SNSSDKState) -> Unit)?,
        private val onActionResult: ((String, String?) -> SNSActionResult)?,
    ) {
        internal var host: SNSAppActivity? = null

        fun launch() {
            sdk = this
            activity.startActivity(Intent(activity, SNSAppActivity::class.java))
        }

        fun dismiss() {
            host?.close()
            host = null
            if (sdk === this) sdk = null
        }

        internal fun actionResult(actionId: String, answer: String?): SNSActionResult =
            onActionResult?.invoke(actionId, answer) ?: SNSActionResult.Continue

        internal fun complete(result: CompletionResult) {
            val state = serviceLocator.state
            if (sdk === this) sdk = null
            host = null
            onCompleted?.invoke(result, state)
        }
    }
}
