// Stand-in for the identity-verification SDK's host activity (SNSAppActivity; its core module is not
// in the tree). It runs the flow of the launched SDK: it loads the applicant (the init error screen
// if that fails), shows the intro with the terms on top until they are accepted, then the status
// screen, which lists the applicant's documents; a document opens its step (the face-liveness step
// for a selfie, the code check for an e-mail or phone, the form for the applicant's data, the
// questionnaire screen for a questionnaire, the document selector and then the document photo screen
// for an identity document). When the
// liveness step completes an action, the app's handler decides whether the SDK closes or the status
// screen comes back. Failures show the network or common error screen. On close the app gets the
// result and the last state.
package com.ixrevan.sns.presentation.screen

import android.content.Intent
import android.os.Bundle
import com.ixrevan.sns.camera.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorFragment
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import base.BaseViewModelFragment
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSActionResult
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.DismissHandler
import com.ixrevan.sns.core.common.FlowCallback
import com.ixrevan.sns.core.common.SNSHostActivity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.Error
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.domain.GetAgreementUseCase
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.presentation.dialogs.bottomsheet.TermsAndConditionsFragment
import com.ixrevan.sns.presentation.screen.authVerification.SNSSendVerificationFragment
import com.ixrevan.sns.presentation.screen.authVerification.ValidationIdentifierType
import com.ixrevan.sns.presentation.screen.error.common.SNSCommonErrorFragment
import com.ixrevan.sns.presentation.screen.error.init.SNSInitErrorFragment
import com.ixrevan.sns.presentation.screen.error.network.SNSNetworkErrorFragment
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import com.ixrevan.sns.presentation.screen.intro.SNSIntroScreenFragment
import com.ixrevan.sns.presentation.screen.liveness.SNSLivenessFragment
import com.ixrevan.sns.presentation.screen.preview.applicantdata.SNSApplicantDataDocumentFragment
import com.ixrevan.sns.presentation.screen.questionnary.SNSQuestionnaireFragment
import com.ixrevan.sns.presentation.screen.verification.SNSVerificationFragment
import java.io.IOException
import kotlinx.coroutines.launch
import result.CompletionResult
import state.ErrorState

class SNSAppActivity : AppCompatActivity(), FlowCallback, SNSHostActivity, DismissHandler {

    private var sdk: SNSMobileSDK.SDK? = null
    private var result: CompletionResult = CompletionResult.Failure(null)
    private var pendingAgreement: SendAgreementUseCase.Params? = null
    private var applicant: Applicant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk = SNSMobileSDK.sdk ?: return finish()
        this.sdk = sdk
        sdk.host = this
        setContentView(R.layout.sns_activity_host)
        supportFragmentManager.addOnBackStackChangedListener(::sendAgreement)
        if (savedInstanceState == null) start(sdk.serviceLocator)
    }

    private fun start(locator: ServiceLocator) = lifecycleScope.launch {
        showProgress(true)
        when (val applicant = GetApplicantUseCase(locator)(GetApplicantUseCase.Params())) {
            is Either.Left -> show(SNSInitErrorFragment().apply { arguments = bundleOf(ARG_ERROR to Error.Init(applicant.a)) })
            is Either.Right -> {
                this@SNSAppActivity.applicant = applicant.b
                locator.commonDataSource().updateState(SNSSDKState.Ready)
                show(SNSIntroScreenFragment.newInstance(STEP_SELFIE, SNSIntroHelper.Companion.IntroScene.FACESCAN.sceneName, null, true))
                if (applicant.b.agreement == null) showTerms(locator, applicant.b)
            }
        }
        showProgress(false)
    }

    private suspend fun showTerms(locator: ServiceLocator, applicant: Applicant) {
        val agreement = (GetAgreementUseCase(locator)(GetAgreementUseCase.Params()) as? Either.Right)?.b ?: return
        pendingAgreement = SendAgreementUseCase.Params(applicant, agreement)
        val text = agreement.items.joinToString("<br>") { getStringResource(it) }
        supportFragmentManager.beginTransaction()
            .add(R.id.container, TermsAndConditionsFragment.newInstance(text))
            .addToBackStack(null)
            .commit()
    }

    /** The terms are accepted when their sheet is closed with its button. */
    private fun sendAgreement() {
        val params = pendingAgreement?.takeIf { supportFragmentManager.backStackEntryCount == 0 } ?: return
        pendingAgreement = null
        val locator = sdk?.serviceLocator ?: return
        lifecycleScope.launch { SendAgreementUseCase(locator)(params) }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private val current: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container)

    override fun onNext() {
        when (current) {
            is SNSIntroScreenFragment -> showStatus()
            else -> close()
        }
    }

    /** The status screen, loaded afresh, with nothing to go back to. */
    private fun showStatus() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        show(SNSVerificationFragment.newInstance())
    }

    /** Opens the step of a document from the status screen. */
    fun openDocument(document: Document) {
        val step = when (document.type.type) {
            SELFIE -> SNSLivenessFragment()
            EMAIL_VERIFICATION -> SNSSendVerificationFragment.newInstance(ValidationIdentifierType.EMAIL)
            PHONE_VERIFICATION -> SNSSendVerificationFragment.newInstance(ValidationIdentifierType.PHONE)
            APPLICANT_DATA -> SNSApplicantDataDocumentFragment.newInstance(document)
            QUESTIONNAIRE -> SNSQuestionnaireFragment()
            IDENTITY -> SNSDocumentSelectorFragment.newInstance(applicant ?: return, document.type.type)
            else -> return
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, step).addToBackStack(VERIFICATION).commit()
    }

    private val camera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { showStatus() }

    /** The document type chosen on the selector: the status screen again, under the
     *  document photo screen with the gallery, and loaded afresh once that screen returns. */
    fun openCamera(documentType: String) {
        val applicant = applicant ?: return
        supportFragmentManager.popBackStack()
        camera.launch(Intent(this, SNSPhotoDocumentPickerActivity::class.java)
            .putExtra("EXTRA_APPLICANT", applicant)
            .putExtra("EXTRA_DOCUMENT_TYPE", documentType)
            .putExtra("EXTRA_GALLERY_AVAILABLE", true))
    }

    /** Told by the liveness step once the backend has reviewed the action. */
    fun onActionCompleted(actionId: String, answer: String?) {
        val sdk = sdk ?: return
        sdk.serviceLocator.commonDataSource().updateState(SNSSDKState.ActionCompleted(actionId, answer))
        result = CompletionResult.Success
        if (sdk.actionResult(actionId, answer) == SNSActionResult.Cancel) close() else showStatus()
    }

    fun onFailed(exception: Exception) {
        val screen = if (exception is IOException || exception is SNSException.Network) {
            SNSNetworkErrorFragment.newInstance(Error.Network(exception))
        } else {
            SNSCommonErrorFragment.newInstance(Error.Common(exception))
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit()
    }

    /** A network error screen's button: back to the step that failed, which runs again. */
    fun retry(state: ErrorState) {
        supportFragmentManager.popBackStack()
    }

    /** The code check is over: back to the status screen. */
    fun finishVerification() = showStatus()

    /** An error screen's button: the SDK ends with the screen's result. */
    fun finish(result: CompletionResult) {
        this.result = result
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
        const val ARG_ERROR = "arg_error"
        const val VERIFICATION = "verification"
        const val SELFIE = "SELFIE"
        const val EMAIL_VERIFICATION = "EMAIL_VERIFICATION"
        const val PHONE_VERIFICATION = "PHONE_VERIFICATION"
        const val APPLICANT_DATA = "APPLICANT_DATA"
        const val QUESTIONNAIRE = "QUESTIONNAIRE"
        const val IDENTITY = "IDENTITY"
    }
}
