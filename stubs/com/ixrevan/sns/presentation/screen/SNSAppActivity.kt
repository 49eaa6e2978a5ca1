// Stand-in for the identity-verification SDK's host activity (SNSAppActivity; its core module is not
// in the tree). It runs the flow of the launched SDK: the intro, then the face-liveness step; when
// that step completes an action, the app's handler decides whether the flow goes on to the
// verification status screen or the SDK closes; on close the app gets the result and last state.
package com.ixrevan.sns.presentation.screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import base.BaseViewModelFragment
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSActionResult
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.DismissHandler
import com.ixrevan.sns.core.common.FlowCallback
import com.ixrevan.sns.core.common.SNSHostActivity
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import com.ixrevan.sns.presentation.screen.intro.SNSIntroScreenFragment
import com.ixrevan.sns.presentation.screen.liveness.SNSLivenessFragment
import result.CompletionResult
import state.ErrorState

class SNSAppActivity : AppCompatActivity(), FlowCallback, SNSHostActivity, DismissHandler {

    private var sdk: SNSMobileSDK.SDK? = null
    private var result: CompletionResult = CompletionResult.Failure(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk = SNSMobileSDK.sdk ?: return finish()
        this.sdk = sdk
        sdk.host = this
        setContentView(R.layout.sns_activity_host)
        if (savedInstanceState == null) {
            sdk.serviceLocator.commonDataSource().updateState(SNSSDKState.Ready)
            show(SNSIntroScreenFragment.newInstance(STEP_SELFIE, SNSIntroHelper.Companion.IntroScene.FACESCAN.sceneName, null, true))
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.sns_host_container, fragment).commit()
    }

    private val current: Fragment? get() = supportFragmentManager.findFragmentById(R.id.sns_host_container)

    override fun onNext() {
        when (current) {
            is SNSIntroScreenFragment -> show(SNSLivenessFragment())
            else -> close()
        }
    }

    /** Told by the liveness step once the backend has reviewed the action. */
    fun onActionCompleted(actionId: String, answer: String?) {
        val sdk = sdk ?: return
        sdk.serviceLocator.commonDataSource().updateState(SNSSDKState.ActionCompleted(actionId, answer))
        result = CompletionResult.Success
        if (sdk.actionResult(actionId, answer) == SNSActionResult.Cancel) close() else onNext()
    }

    fun onFailed(exception: Throwable) {
        result = CompletionResult.Failure(exception)
        close()
    }

    override fun onBack(state: ErrorState) {
        if (state is ErrorState.Network) result = CompletionResult.Failure(state.exception)
        close()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        (current as? BaseViewModelFragment<*>)?.onBackPressed() ?: super.onBackPressed()
    }

    override fun showProgress(show: Boolean) {
        findViewById<View>(R.id.sns_host_progress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun close() {
        finish()
        complete()
    }

    override fun dismiss() = close()

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) complete()
    }

    /** The app's handler hears of the end once. */
    private fun complete() {
        val sdk = sdk ?: return
        this.sdk = null
        sdk.complete(result)
    }

    private companion object {
        const val STEP_SELFIE = "selfie"
    }
}
